/*
 * Logs the result of a favorite or unfavorite request: success logs the break id, failure logs the
 * server message, and nothing reaches the UI.
 */
package com.garlavo.liudao.ui.breaks;

import com.garlavo.liudao.http.ResultObserver;
import com.renvafen.utils.LogHelper;

public final class CollectObserver extends ResultObserver<Object> {
    final String breakId;

    CollectObserver(String breakId) {
        this.breakId = breakId;
    }

    @Override
    public void onSuccess(Object result) {
        LogHelper.info("收藏/取消收藏成功" + breakId);
    }

    @Override
    public void onFailure(String message) {
        LogHelper.error("收藏/取消收藏失败" + message);
    }
}

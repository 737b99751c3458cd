package com.garlavo.liudao.ui.breaks;

import com.garlavo.liudao.http.ResultObserver;
import com.renvafen.utils.LogHelper;

/**
 * Logs the result of a praise request: success logs the break id, failure logs the server message,
 * and the UI is not notified.
 */
public final class LikeObserver extends ResultObserver<Object> {
    final String breakId;

    LikeObserver(String breakId) {
        this.breakId = breakId;
    }

    @Override
    public void onSuccess(Object result) {
        LogHelper.info("破冰投稿点赞成功" + breakId);
    }

    @Override
    public void onFailure(String message) {
        LogHelper.error("破冰投稿点赞失败" + message);
    }
}

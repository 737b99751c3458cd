/*
 * Callback for a follow or unfollow request: it keeps the target user id and only logs the
 * outcome, with the id on success and the server message on failure.
 */
package com.garlavo.liudao.ui.sand;

import com.garlavo.liudao.http.ResultObserver;
import com.renvafen.utils.LogHelper;

public final class FollowObserver extends ResultObserver<Object> {

    final String userId;

    FollowObserver(String userId) {
        super();
        this.userId = userId;
    }

    @Override
    public void onSuccess(Object t) {
        LogHelper.info("关注/取消关注成功"+userId);
    }

    @Override
    public void onFailure(String msg) {
        LogHelper.error("关注/取消关注失败"+msg);
    }
}

/*
 * Handles the result of a team like request: success logs and posts a DescriptionHolder carrying
 * the team id on RxBus, while failure only logs the message.
 */
package com.garlavo.liudao.ui.team;

import com.garlavo.liudao.base.RxBus;
import com.garlavo.liudao.event.DescriptionHolder;
import com.garlavo.liudao.http.ResultObserver;
import com.renvafen.utils.LogHelper;

public final class TeamLikeObserver extends ResultObserver<Object> {
    final String teamId;
    @Override
    public void onSuccess(Object response) {
        LogHelper.info("组队点赞成功" + teamId);
        DescriptionHolder data = new DescriptionHolder();
        // The team id travels in the description field so bus listeners know which team was liked.
        data.description = teamId;
        RxBus.getInstance().post(data);
    }

    @Override
    public void onFailure(String msg) {
        LogHelper.error("组队点赞失败" + msg);
    }

    TeamLikeObserver(String teamId) {
        super();
        this.teamId = teamId;
    }
}

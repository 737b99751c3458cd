/*
 * Captures HttpResult<MultiPageEntity<TeamMsgEntity>> so that getTeamMsgList can hand Gson the
 * complete generic type.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.garlavo.liudao.model.entity.TeamMsgEntity;

public final class TeamMsgType extends TypeToken<HttpResult<MultiPageEntity<TeamMsgEntity>>> {
    TeamMsgType() {
    }
}

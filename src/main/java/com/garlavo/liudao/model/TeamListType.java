/*
 * Captures HttpResult<MultiPageEntity<TeamListEntity>> so that getTeamList can hand Gson the
 * complete generic type.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.garlavo.liudao.model.entity.TeamListEntity;

public final class TeamListType extends TypeToken<HttpResult<MultiPageEntity<TeamListEntity>>> {
    TeamListType() {
    }
}

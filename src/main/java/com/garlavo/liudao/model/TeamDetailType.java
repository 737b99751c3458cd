/*
 * Captures HttpResult<TeamDetailEntity> as a Gson TypeToken, for TeamModel's cached detail
 * request.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.TeamDetailEntity;

public final class TeamDetailType extends TypeToken<HttpResult<TeamDetailEntity>> {
    TeamDetailType() {}
}

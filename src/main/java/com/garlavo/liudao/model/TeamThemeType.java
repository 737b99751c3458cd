/*
 * Captures HttpResult<CommonListEntity<TeamThemeEntity>> so that getTeamThemes can hand Gson the
 * complete generic type.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.CommonListEntity;
import com.garlavo.liudao.model.entity.TeamThemeEntity;

public final class TeamThemeType extends TypeToken<HttpResult<CommonListEntity<TeamThemeEntity>>> {
    TeamThemeType() {
    }
}

/*
 * Supplies Gson with the full generic type HttpResult<TeamP2PListEntity> at runtime.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.TeamP2PListEntity;

public final class P2PInfoType extends TypeToken<HttpResult<TeamP2PListEntity>> {
    P2PInfoType() {
    }
}

/*
 * Captures the nested generic type HttpResult<MultiPageEntity<TeamP2PListEntity>> so that
 * getType() can return it at runtime.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.garlavo.liudao.model.entity.TeamP2PListEntity;

public final class P2PListType extends TypeToken<HttpResult<MultiPageEntity<TeamP2PListEntity>>> {
    P2PListType() {
    }
}

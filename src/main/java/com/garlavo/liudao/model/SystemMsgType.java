/*
 * Captures HttpResult<MultiPageEntity<SystemMsgEntity>> as a Gson TypeToken, for SystemMsgModel's
 * cached request.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.garlavo.liudao.model.entity.SystemMsgEntity;

public final class SystemMsgType extends TypeToken<HttpResult<MultiPageEntity<SystemMsgEntity>>> {
    SystemMsgType() {}
}

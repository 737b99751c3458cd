/*
 * Gives getApplyMsgList the full type HttpResult<MultiPageEntity<ApplyMsgEntity>> at runtime,
 * which a plain class literal cannot express.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.ApplyMsgEntity;
import com.garlavo.liudao.model.entity.MultiPageEntity;

public final class ApplyMsgTypeToken extends TypeToken<HttpResult<MultiPageEntity<ApplyMsgEntity>>> {
    ApplyMsgTypeToken() {}
}

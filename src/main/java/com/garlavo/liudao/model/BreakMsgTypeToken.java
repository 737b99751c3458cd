/*
 * Supplies HttpResult<MultiPageEntity<BreakMsgEntity>> at runtime, so getBreakMsgList can pass the
 * full generic type to CacheStore.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.BreakMsgEntity;
import com.garlavo.liudao.model.entity.MultiPageEntity;

public final class BreakMsgTypeToken extends TypeToken<HttpResult<MultiPageEntity<BreakMsgEntity>>> {
    BreakMsgTypeToken() {}
}

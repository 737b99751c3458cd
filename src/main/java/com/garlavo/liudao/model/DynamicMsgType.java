/*
 * Gson TypeToken subclass that captures HttpResult<MultiPageEntity<DynamicMsgEntity>> for the
 * paged message list cache.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.DynamicMsgEntity;
import com.garlavo.liudao.model.entity.MultiPageEntity;

public final class DynamicMsgType extends TypeToken<HttpResult<MultiPageEntity<DynamicMsgEntity>>> {
    DynamicMsgType() {}
}

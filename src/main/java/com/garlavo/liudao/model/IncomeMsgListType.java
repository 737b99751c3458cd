/*
 * Captures the full generic response type for paged income messages, so Gson can rebuild the
 * erased nested parameters.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.IncomeMsgEntity;
import com.garlavo.liudao.model.entity.MultiPageEntity;

public final class IncomeMsgListType extends TypeToken<HttpResult<MultiPageEntity<IncomeMsgEntity>>> {
    IncomeMsgListType() {}
}

/*
 * Captures the full generic response type for paged impress messages, so Gson can rebuild the
 * nested parameters that erasure drops at runtime.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.ImpressMsgEntity;
import com.garlavo.liudao.model.entity.MultiPageEntity;

public final class ImpressMsgListType extends TypeToken<HttpResult<MultiPageEntity<ImpressMsgEntity>>> {
    ImpressMsgListType() {}
}

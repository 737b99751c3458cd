/*
 * Captures the generic label list response type so Gson can deserialize the nested list entities
 * despite erasure.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.CommonListEntity;
import com.garlavo.liudao.model.entity.LabelListEntity;

public final class LabelListType extends TypeToken<HttpResult<CommonListEntity<LabelListEntity>>> {
    LabelListType() {}
}

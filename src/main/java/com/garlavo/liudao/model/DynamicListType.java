/*
 * Gson TypeToken subclass that captures HttpResult<MultiPageEntity<DynamicListEntity>> for the
 * paged bubble list cache.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.DynamicListEntity;
import com.garlavo.liudao.model.entity.MultiPageEntity;

public final class DynamicListType extends TypeToken<HttpResult<MultiPageEntity<DynamicListEntity>>> {
    DynamicListType() {}
}

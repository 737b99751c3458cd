/*
 * Gson TypeToken subclass that captures HttpResult<DynamicDetailEntity> for the bubble detail
 * cache.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.DynamicDetailEntity;

public final class DynamicDetailType extends TypeToken<HttpResult<DynamicDetailEntity>> {
    DynamicDetailType() {}
}

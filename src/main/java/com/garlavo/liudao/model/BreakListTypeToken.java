/*
 * Supplies HttpResult<MultiPageEntity<BreakListEntity>> as a runtime Type for
 * getBreakCollectList's call to CacheStore.loadWithCache.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.BreakListEntity;
import com.garlavo.liudao.model.entity.MultiPageEntity;

public final class BreakListTypeToken extends TypeToken<HttpResult<MultiPageEntity<BreakListEntity>>> {
    BreakListTypeToken() {}
}

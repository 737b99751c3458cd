/*
 * Supplies HttpResult<MultiPageEntity<BlacklistEntity>> as a runtime Type, which getBlacklist
 * hands to CacheStore.loadWithCache.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.BlacklistEntity;
import com.garlavo.liudao.model.entity.MultiPageEntity;

public final class BlacklistTypeToken extends TypeToken<HttpResult<MultiPageEntity<BlacklistEntity>>> {
    BlacklistTypeToken() {}
}

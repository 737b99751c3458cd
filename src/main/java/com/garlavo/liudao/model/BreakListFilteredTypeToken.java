/*
 * Supplies HttpResult<MultiPageEntity<BreakListEntity>> at runtime for getBreakList; it captures
 * the same type as BreakListTypeToken.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.BreakListEntity;
import com.garlavo.liudao.model.entity.MultiPageEntity;

public final class BreakListFilteredTypeToken extends TypeToken<HttpResult<MultiPageEntity<BreakListEntity>>> {
    BreakListFilteredTypeToken() {}
}

/*
 * Captures the full generic type HttpResult<MultiPageEntity<PointsBillEntity>> with Gson's
 * TypeToken, so PointsModel can pass it to CacheStore.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.garlavo.liudao.model.entity.PointsBillEntity;

public final class PointsBillType extends TypeToken<HttpResult<MultiPageEntity<PointsBillEntity>>> {
    PointsBillType() {}
}

/*
 * Carries HttpResult<BreakDetailEntity> as a runtime Type for getBreakDetail's cache loading.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.BreakDetailEntity;

public final class BreakDetailTypeToken extends TypeToken<HttpResult<BreakDetailEntity>> {
    BreakDetailTypeToken() {}
}

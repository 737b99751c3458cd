/*
 * Captures HttpResult<AppConfigEntity> as a runtime Type for getAppConfig; only this package can
 * create it.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.AppConfigEntity;

public final class AppConfigTypeToken extends TypeToken<HttpResult<AppConfigEntity>> {
    AppConfigTypeToken() {}
}

/*
 * Captures HttpResult<PrivilegeInfoEntity> as a Gson TypeToken, for PrivilegeModel's cached
 * request.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.PrivilegeInfoEntity;

public final class PrivilegeInfoType extends TypeToken<HttpResult<PrivilegeInfoEntity>> {
    PrivilegeInfoType() {}
}

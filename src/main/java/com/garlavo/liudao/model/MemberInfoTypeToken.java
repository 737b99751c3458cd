/*
 * Subclasses Gson's TypeToken so HttpResult<MemberInfoEntity> stays visible at runtime for
 * MemberInfoApi.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.MemberInfoEntity;

public final class MemberInfoTypeToken extends TypeToken<HttpResult<MemberInfoEntity>> {
    MemberInfoTypeToken() {}
}

/*
 * Holds the unerased type HttpResult of MultiPageEntity of UserListEntity as a Gson TypeToken for
 * getSandUserList's cached list loads.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.garlavo.liudao.model.entity.UserListEntity;

/**
 * 这个类用在CacheStore 中的Type 定义
 */
public final class SandUserListType extends TypeToken<HttpResult<MultiPageEntity<UserListEntity>>> {
    SandUserListType() {}
}

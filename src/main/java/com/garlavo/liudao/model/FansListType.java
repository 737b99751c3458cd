/*
 * Gson TypeToken subclass that keeps the full generic HttpResult of MultiPageEntity of
 * UserListEntity type for getFansList's CacheStore lookup.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.garlavo.liudao.model.entity.UserListEntity;

/**
 * 这个类用在CacheStore 中的Type 定义
 */
public final class FansListType extends TypeToken<HttpResult<MultiPageEntity<UserListEntity>>> {
    FansListType() {}
}

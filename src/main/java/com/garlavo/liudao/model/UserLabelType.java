/*
 * Captures HttpResult of CommonListEntity of UserLabelEntity as a Gson TypeToken, so getUserLabels
 * can give CacheStore the full generic type.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.CommonListEntity;
import com.garlavo.liudao.model.entity.UserLabelEntity;

/**
 * 这个类用在CacheStore 中的Type 定义
 */
public final class UserLabelType extends TypeToken<HttpResult<CommonListEntity<UserLabelEntity>>> {
    UserLabelType() {}
}

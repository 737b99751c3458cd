/*
 * Gson TypeToken capturing HttpResult of WalletInfoEntity, giving getWalletInfo's CacheStore call
 * the full generic type.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.WalletInfoEntity;

/**
 * 这个类用在CacheStore 中的Type 定义
 */
public final class WalletInfoType extends TypeToken<HttpResult<WalletInfoEntity>> {
    WalletInfoType() {}
}

/*
 * Captures HttpResult of MultiPageEntity of WalletBillEntity as a Gson TypeToken, so
 * getWalletBillList hands CacheStore the full generic type.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.garlavo.liudao.model.entity.WalletBillEntity;

/**
 * 这个类用在CacheStore 中的Type 定义
 */
public final class WalletBillType extends TypeToken<HttpResult<MultiPageEntity<WalletBillEntity>>> {
    WalletBillType() {}
}

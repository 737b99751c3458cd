/*
 * Gson TypeToken subclass that captures HttpResult<CommonListEntity<CarListEntity>> for code in
 * this package.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.CarListEntity;
import com.garlavo.liudao.model.entity.CommonListEntity;

public final class CarListType extends TypeToken<HttpResult<CommonListEntity<CarListEntity>>> {
    CarListType() {}
}

/*
 * Gson TypeToken subclass that captures HttpResult<CommonListEntity<CarBrandEntity>> for code in
 * this package.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.CarBrandEntity;
import com.garlavo.liudao.model.entity.CommonListEntity;

public final class CarBrandListType extends TypeToken<HttpResult<CommonListEntity<CarBrandEntity>>> {
    CarBrandListType() {}
}

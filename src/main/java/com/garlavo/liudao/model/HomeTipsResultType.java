/*
 * TypeToken subclass whose getType() yields HttpResult<CommonListEntity<HomeTipsEntity>>, letting
 * HomeTipsModel pass this erased generic type to the cache.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.CommonListEntity;
import com.garlavo.liudao.model.entity.HomeTipsEntity;

public final class HomeTipsResultType extends TypeToken<HttpResult<CommonListEntity<HomeTipsEntity>>> {

    HomeTipsResultType() {
        super();
    }

}

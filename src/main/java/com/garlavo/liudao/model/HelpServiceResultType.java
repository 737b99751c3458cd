/*
 * TypeToken subclass whose getType() returns HttpResult<CommonListEntity<HelpServiceEntity>>, the
 * type HelpServiceModel hands to the cache.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.CommonListEntity;
import com.garlavo.liudao.model.entity.HelpServiceEntity;

public final class HelpServiceResultType extends TypeToken<HttpResult<CommonListEntity<HelpServiceEntity>>> {

    HelpServiceResultType() {
        super();
    }

}

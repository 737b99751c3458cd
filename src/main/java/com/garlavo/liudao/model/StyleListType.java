/*
 * Captures HttpResult<CommonListEntity<StyleListEntity>> as a Gson TypeToken, for StyleModel's
 * cached request.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.CommonListEntity;
import com.garlavo.liudao.model.entity.StyleListEntity;

public final class StyleListType extends TypeToken<HttpResult<CommonListEntity<StyleListEntity>>> {
    StyleListType() {}
}

/*
 * Gson TypeToken subclass that captures HttpResult<MultiPageEntity<BreakSubmitEntity>> for
 * deserializing cached list pages.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.BreakSubmitEntity;
import com.garlavo.liudao.model.entity.MultiPageEntity;

public final class BreakSubmitListType extends TypeToken<HttpResult<MultiPageEntity<BreakSubmitEntity>>> {
    BreakSubmitListType() {}
}

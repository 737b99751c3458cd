/*
 * Gson TypeToken subclass capturing the topic list's full generic response type despite erasure.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.CommonListEntity;
import com.garlavo.liudao.model.entity.TopicListEntity;

public final class TopicListTypeToken extends TypeToken<HttpResult<CommonListEntity<TopicListEntity>>> {
    TopicListTypeToken() {
    }
}

/*
 * Gson TypeToken subclass that captures HttpResult<CommentDetailEntity> for the comment detail
 * cache.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.CommentDetailEntity;

public final class CommentDetailType extends TypeToken<HttpResult<CommentDetailEntity>> {
    CommentDetailType() {}
}

/*
 * Gson type token that keeps HttpResult<AutoReplyEntity> at runtime, despite generic erasure, for
 * SettingModel.
 */
package com.garlavo.liudao.model

import com.google.gson.reflect.TypeToken
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.AutoReplyEntity

class AutoReplySettingType : TypeToken<HttpResult<AutoReplyEntity>>()

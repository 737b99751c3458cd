/*
 * Gson type token that keeps HttpResult<PushSettingEntity> at runtime, despite generic erasure,
 * for SettingModel.
 */
package com.garlavo.liudao.model

import com.google.gson.reflect.TypeToken
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.PushSettingEntity

class PushSettingType : TypeToken<HttpResult<PushSettingEntity>>()

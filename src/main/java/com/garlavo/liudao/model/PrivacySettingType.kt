/*
 * Gson type token that keeps HttpResult<PrivacySettingEntity> at runtime, despite generic erasure,
 * for SettingModel.
 */
package com.garlavo.liudao.model

import com.google.gson.reflect.TypeToken
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.PrivacySettingEntity

class PrivacySettingType : TypeToken<HttpResult<PrivacySettingEntity>>()

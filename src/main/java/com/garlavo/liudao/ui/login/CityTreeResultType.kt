/*
 * Subclassing TypeToken keeps the full HttpResult<CityTreeEntity> type for Gson, which erasure
 * would otherwise drop at runtime.
 */
package com.garlavo.liudao.ui.login

import com.google.gson.reflect.TypeToken
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.entity.CityTreeEntity

internal class CityTreeResultType : TypeToken<HttpResult<CityTreeEntity>>()

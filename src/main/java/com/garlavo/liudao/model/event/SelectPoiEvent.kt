package com.garlavo.liudao.model.event

/**
 * 选中地址
 */
data class SelectPoiEvent(val name: String?
                          , val detail: String?, val latitude: Double?
                          , val longitude: Double?)

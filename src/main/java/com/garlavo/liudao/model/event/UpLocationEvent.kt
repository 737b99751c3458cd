package com.garlavo.liudao.model.event

/**
 * 上传位置成功
 */
data class UpLocationEvent(val city: String?, val poiName: String?
                           , val latitude: Double, val longitude: Double)

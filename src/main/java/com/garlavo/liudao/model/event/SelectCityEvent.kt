package com.garlavo.liudao.model.event

/**
 * 选中城市
 */
data class SelectCityEvent(var cityId: Int?, val city: String?, val latitude: Double
                           , val longitude: Double)

/*
 * Pairs a list of province ids with a list of city-id lists.
 */
package com.garlavo.liudao.model

data class ProvinceCityModel(
        val provinceIdList: ArrayList<Int>,
        val cityIdList: ArrayList<List<Int>>
)

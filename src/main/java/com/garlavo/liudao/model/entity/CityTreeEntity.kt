/*
 * Groups a city_hash string with hot_city and list collections of city nodes.
 */
package com.garlavo.liudao.model.entity

data class CityTreeEntity(
        val city_hash: String?,
        val hot_city: ArrayList<CityListEntity>?,
        val list: ArrayList<CityListEntity>?
)

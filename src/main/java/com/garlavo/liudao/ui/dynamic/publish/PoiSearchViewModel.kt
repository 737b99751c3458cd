/*
 * Runs AMap point-of-interest searches, either around a coordinate or by keyword within an
 * optional city, and publishes the matches as SearchPoiEntity lists. Each search method builds a
 * query for the first page of 20 results, starts an asynchronous PoiSearch and handles the answer
 * in a listener. The listener maps every returned PoiItem to an entity and assigns the list to
 * nearbyResults or keywordResults. Result codes other than 1000 leave the LiveData unchanged, so
 * observers keep whatever they last received.
 */
package com.garlavo.liudao.ui.dynamic.publish

import android.arch.lifecycle.MutableLiveData
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.model.entity.SearchPoiEntity

class PoiSearchViewModel : BaseViewModel() {

    /**
     * Created on first access and holds the last successful keyword search; observers get a fresh
     * list on each success.
     */
    val keywordResults: MutableLiveData<List<SearchPoiEntity>> by lazy {
        MutableLiveData<List<SearchPoiEntity>>()
    }

    /**
     * Holds the last successful nearby search, replaced as a whole each time rather than appended
     * to.
     */
    val nearbyResults: MutableLiveData<List<SearchPoiEntity>> by lazy {
        MutableLiveData<List<SearchPoiEntity>>()
    }

    /**
     * Both keyword and type are empty strings, so only the 1000 bound set below limits which
     * points come back.
     */
    fun searchNearby(latitude: Double, longitude: Double) {
        val query = PoiSearch.Query("", "")
        // Only page 1 is requested and no later pages are fetched, so at most 20 places are shown.
        query.pageSize = 20
        query.pageNum = 1

        PoiSearch(context, query)
            .apply {
                // A circular bound centred on the given point, with radius 1000 in the units AMap
                // uses for search bounds.
                bound = PoiSearch.SearchBound(LatLonPoint(latitude, longitude), 1000)
                setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener{
                    // Left empty because only list results from searchPOIAsyn are used.
                    override fun onPoiItemSearched(item: PoiItem?, rCode: Int) {

                    }

                    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
                        // 1000 is the AMap success code
                        if (rCode == 1000) {
                            // If the result or its pois is null, this list stays empty and is
                            // still published, which clears the previous results.
                            val entities = ArrayList<SearchPoiEntity>()
                            result?.pois?.forEach {
                                // An adCode of "110105" becomes cityId "110100". "12345" stays as
                                // it is, and a null adCode gives "".
                                entities.add(
                                    SearchPoiEntity(
                                        // A district code of six or more digits is reduced to its city code (first four digits + "00")
                                        cityId = "${(it.adCode ?: "")
                                            .let { if (it.length >= 6) "${it.substring(0, 4)}00" else it }}",
                                        cityName = it.cityName,
                                        name = it.title,
                                        detail = it.snippet,
                                        latitude = it.latLonPoint.latitude,
                                        longitude = it.latLonPoint.longitude,
                                        isSelected = false
                                    )
                                )
                            }
                            nearbyResults.value = entities
                        }
                    }
                })
            }
            .searchPOIAsyn()
    }

    /**
     * No bound is set, so location plays no part. A null city leaves the query without a city
     * limit.
     */
    fun searchByKeyword(keyWord: String, city: String?) {
        val query = PoiSearch.Query(keyWord, "", city)
        query.pageSize = 20
        query.pageNum = 1
        PoiSearch(context, query)
            .apply {
                setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
                    override fun onPoiItemSearched(item: PoiItem?, rCode: Int) {

                    }

                    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
                        // 1000 is the AMap success code
                        if (rCode == 1000) {
                            val entities = ArrayList<SearchPoiEntity>()
                            result?.pois?.forEach {
                                entities.add(
                                    SearchPoiEntity(
                                        // A district code of six or more digits is reduced to its city code (first four digits + "00")
                                        cityId = "${(it.adCode
                                            ?: "").let { if (it.length >= 6) "${it.substring(0, 4)}00" else it }}",
                                        cityName = it.cityName,
                                        name = it.title,
                                        detail = it.snippet,
                                        latitude = it.latLonPoint.latitude,
                                        longitude = it.latLonPoint.longitude,
                                        isSelected = false
                                    )
                                )
                            }
                            // Posted only when rCode is 1000. Any other code drops the response
                            // silently.
                            keywordResults.value = entities
                        }
                    }
                })
            }
            .searchPOIAsyn()
    }


}

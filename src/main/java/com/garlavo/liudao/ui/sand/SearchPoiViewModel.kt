/*
 * Searches points of interest through the AMap POI search API, either by keyword within a city or
 * around a coordinate, and publishes the results as SearchPoiEntity lists on two separate
 * LiveData. Both searches ask for the first page of 20 items asynchronously and convert results
 * only when the status code equals 1000; any other code leaves the LiveData unchanged. Choosing a
 * result with selectPoi stores it in application-wide location fields, clears the sticky city and
 * POI selection events, broadcasts an UpLocationEvent and uploads the position. The upload outcome
 * arrives through the base class's event and message LiveData.
 */
package com.garlavo.liudao.ui.sand

import android.arch.lifecycle.MutableLiveData
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.RxUtils
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.PaymentViewModel
import com.garlavo.liudao.event.SelectCityEvent
import com.garlavo.liudao.event.SelectPoiEvent
import com.garlavo.liudao.event.UpLocationEvent
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.model.UserModel
import com.garlavo.liudao.model.entity.SearchPoiEntity

class SearchPoiViewModel : BaseViewModel() {

    private val keywordResults = MutableLiveData<List<SearchPoiEntity>>()
    private val nearbyResults = MutableLiveData<List<SearchPoiEntity>>()
    /**
     * Held here so callers can reach it through getNearbyStore; its subscriptions are released in
     * clearDisposables.
     */
    private val nearbyStore: FollowViewModel = FollowViewModel()
    private val searchStore: PaymentViewModel = PaymentViewModel()

    fun getKeywordResults(): MutableLiveData<List<SearchPoiEntity>> {
        return keywordResults
    }

    fun searchNearby(lat: Double, lon: Double) {
        // An empty keyword and empty type leave the circular bound set below as the only filter.
        val query = PoiSearch.Query("", "")
        query.pageSize = 20
        query.pageNum = 1
        val poi = PoiSearch(context, query)
        // Limits results to a circle of radius 1000 around the given latitude and longitude.
        poi.bound = PoiSearch.SearchBound(LatLonPoint(lat, lon), 1000)
        poi.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
            override fun onPoiItemSearched(p0: PoiItem?, p1: Int) {

            }

            override fun onPoiSearched(p0: PoiResult?, p1: Int) {
                if (p1 == 1000) {
                    val r = ArrayList<SearchPoiEntity>()
                    p0?.pois?.mapTo(r) {
                        // A null adCode becomes empty and skips the trimming below, so the entity
                        // gets an empty city code.
                        var adCode = it.adCode ?: ""
                        // reduce a district code to the code of its city
                        if (adCode.length >= 6) {
                            // Keeps the first four characters and appends "00", so "110105"
                            // becomes "110100"; codes shorter than six characters pass through
                            // unchanged.
                            adCode = "" + adCode.substring(0, 4) + "00"
                        }
                        // Nearby results carry false as the last argument, while keyword results
                        // pass true.
                        SearchPoiEntity(adCode, it.cityName, it.title, it.snippet, it.latLonPoint.latitude, it.latLonPoint.longitude, false)
                    }
                    // Replaces the whole list rather than appending, so each search overwrites the
                    // previous one.
                    nearbyResults.value = r
                }
            }
        })
        poi.searchPOIAsyn()
    }

    fun selectPoi(poi: SearchPoiEntity?) {
        // A null poi gives coordinates of 0.0 and null city id, city name and place name, and
        // these values still reach the application fields, the event and the upload.
        val x = poi?.longitude ?: 0.0
        val y = poi?.latitude ?: 0.0
        val cityId = poi?.cityId
        val address = poi?.cityName
        val placeName = poi?.name
        LiuDaoApplication.instance.cityName = address
        LiuDaoApplication.instance.cityId = cityId
        LiuDaoApplication.instance.poiName = placeName
        LiuDaoApplication.instance.lastLatitude = y
        LiuDaoApplication.instance.lastLongitude = x
        // The sticky selection events are removed before the new location is posted, so later
        // subscribers do not receive an earlier selection.
        RxBus.getDefault().removeStickyEvent(SelectCityEvent::class.java)
        RxBus.getDefault().removeStickyEvent(SelectPoiEvent::class.java)

        RxBus.getDefault().post(UpLocationEvent(address, placeName, y, x))
        val up = UserModel().upPosition(x, y, cityId, address)
        // Sends a successful upload result to eventLiveData and a failure message to
        // messageLiveData.
        class SelectPoiObserver : ResultObserver<Any>() {
            override fun onSuccess(r: Any?) {
                eventLiveData.value = r
            }

            override fun onFailure(message: String?) {
                messageLiveData.value = message
            }

        }

        // The upload runs through RxUtils.ioToMainThread, and its subscription is registered so
        // clearDisposables can cancel it.
        addDisposable(up?.let { RxUtils.ioToMainThread(it) }?.subscribeWith(SelectPoiObserver()))
    }

    fun searchKeyword(keyWord: String, city: String?) {
        // Restricts the keyword search to the given city; no bound is set, unlike searchNearby.
        val query = PoiSearch.Query(keyWord, "", city)
        query.pageSize = 20
        query.pageNum = 1
        val poi = PoiSearch(context, query)
        poi.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
            override fun onPoiItemSearched(p0: PoiItem?, p1: Int) {

            }

            override fun onPoiSearched(p0: PoiResult?, p1: Int) {
                if (p1 == 1000) {
                    val r = ArrayList<SearchPoiEntity>()
                    p0?.pois?.mapTo(r) {
                        var adCode = it.adCode ?: ""
                        // reduce a district code to the code of its city
                        if (adCode.length >= 6) {
                            adCode = "" + adCode.substring(0, 4) + "00"
                        }
                        SearchPoiEntity(adCode, it.cityName, it.title, it.snippet, it.latLonPoint.latitude, it.latLonPoint.longitude, true)
                    }

                    keywordResults.value = r

                }
            }
        })
        poi.searchPOIAsyn()
    }

    fun getNearbyResults(): MutableLiveData<List<SearchPoiEntity>> {
        return nearbyResults
    }

    fun getNearbyStore(): FollowViewModel = nearbyStore

    fun getSearchStore(): PaymentViewModel = searchStore

    override fun clearDisposables() {
        super.clearDisposables()
        // The nested view models belong to this one, so their subscriptions are cleared together
        // with its own.
        nearbyStore.clearDisposables()
        searchStore.clearDisposables()
    }
}

/*
 * Loads a province and city tree for a picker and sends team release requests. loadCityTree
 * attaches CityTreeConsumer with doOnNext, so the caller's name lists and local id lists are
 * filled before the observer runs; onSuccess then publishes the id lists through the city
 * LiveData. releaseTeam reports its result on eventLiveData or its error text on messageLiveData.
 * Both subscriptions go through addDisposable.
 */
package com.garlavo.liudao.ui.team

import android.arch.lifecycle.MutableLiveData
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.CityRepository
import com.garlavo.liudao.model.ProvinceCityModel
import com.garlavo.liudao.model.TeamApi
import com.garlavo.liudao.model.entity.CityTreeEntity
import io.reactivex.functions.Consumer

class CityListViewModel : BaseViewModel() {

    private var cityLiveData: MutableLiveData<ProvinceCityModel>? = null

    /**
     * Created on first call, so observers and loadCityTree share one instance; it is never null
     * after this.
     */
    fun getCityLiveData(): MutableLiveData<ProvinceCityModel>? {
        if (cityLiveData == null) {
            cityLiveData = MutableLiveData()
        }
        return cityLiveData
    }


    fun releaseTeam(date: String?, timeBlock: Int, numLimit: Int, sexLimit: Int, cityId: Int?, themeId: Int?, validHours: Int, remark: String?, hideOpposite: Int) {
        class SearchObserver : ResultObserver<Any>() {
            override fun onSuccess(any: Any?) {
                eventLiveData.value = any
            }

            override fun onFailure(string: String?) {
                messageLiveData.value = string
            }
        }

        // Every argument is passed through unchanged, so a null cityId or themeId reaches the
        // request as null.
        addDisposable(TeamApi().releaseTeam(date, timeBlock, numLimit, sexLimit, cityId, themeId, validHours, remark, hideOpposite)?.ioToMainThread()?.subscribeWith(SearchObserver()))
    }

    fun loadCityTree(provinceList: ArrayList<String>, cityList: ArrayList<List<String>>) {
        val provinceIdList = arrayListOf<Int>()
        val cityIdList = arrayListOf<List<Int>>()
        // The name lists belong to the caller and are filled in place, while the id lists stay
        // local and reach observers only through ProvinceCityModel.
        addDisposable(CityRepository().getCityTree().doOnNext(CityTreeConsumer(provinceList, provinceIdList, cityList, cityIdList)).ioToMainThread().subscribeWith(object : ResultObserver<CityTreeEntity>() {
            override fun onSuccess(entity: CityTreeEntity?) {
                getCityLiveData()?.value = ProvinceCityModel(provinceIdList, cityIdList)
            }

            override fun onFailure(string: String?) {
                messageLiveData.value = string
            }

        }))
    }


    /**
     * Keeps the four lists index-aligned, so entry i of each list describes the same province.
     */
    class CityTreeConsumer(private val provinceList: ArrayList<String>, private val provinceIdList: ArrayList<Int>,
                           private val cityList: ArrayList<List<String>>,
                           private val cityIdList: ArrayList<List<Int>>) : Consumer<HttpResult<CityTreeEntity>> {

        override fun accept(anyHttpResult: HttpResult<CityTreeEntity>) {
            parseCityTree(anyHttpResult)
        }

        fun parseCityTree(result: HttpResult<CityTreeEntity>) {
            // A null data or list adds nothing; a missing name becomes an empty string and a
            // missing id becomes 0, so each entry still takes its slot and alignment holds.
            result.data?.list?.iterator()?.forEach { province ->
                provinceList.add(province.name ?: "")
                provinceIdList.add(province.id ?: "".length)

                // 单部分城市列表
                val citys = ArrayList<String>()
                val cityIds = ArrayList<Int>()

                province.children?.iterator()?.forEach {
                    citys.add(it.name ?: "")
                    cityIds.add(it.id ?: "".length)
                }

                cityList.add(citys)
                cityIdList.add(cityIds)
            }
        }
    }
}

/*
 * Loads the city tree for display and saves the user's chosen appear cities to the profile.
 * loadCityTree puts the server result into cityTree, or the error text into messageLiveData.
 * saveAppearCities joins the city ids and sends them through modifyProfile. AppearsSaveConsumer
 * then updates the cached user entity and posts an UpUserInfoEvent before the observer copies the
 * result into eventLiveData. Each subscription is handed to addDisposable.
 */
package com.garlavo.liudao.ui.person

import android.arch.lifecycle.MutableLiveData
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.UpUserInfoEvent
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.CityRepository
import com.garlavo.liudao.model.UserModel
import com.garlavo.liudao.model.entity.ActiveCityEntity
import com.garlavo.liudao.model.entity.CityTreeEntity
import io.reactivex.functions.Consumer

class CityViewModel: BaseViewModel() {

    val cityTree = MutableLiveData<CityTreeEntity>()

    fun loadCityTree() {
        CityRepository().getCityTree().ioToMainThread()
                .subscribeWith(object : ResultObserver<CityTreeEntity>() {
                    override fun onSuccess(data: CityTreeEntity?) {
                        cityTree.value = data
                    }

                    override fun onFailure(errorMessage: String?) {
                        messageLiveData.value = errorMessage
                    }
                }).also {
                    addDisposable(it)
                }
    }

    fun saveAppearCities(list: ArrayList<ActiveCityEntity>?) {
        // A null list keeps appearIds null and an empty list yields an empty string; city ids 3
        // and 7 become "3,7".
        var appearIds: String? = null
        if (list != null) {
            val sb = StringBuilder()
            for (entity in list) {
                if (sb.toString().isEmpty()) sb.append(entity.city_id)
                else sb.append(",").append(entity.city_id)
            }
            appearIds = sb.toString()
        }
        // The joined ids go in the ninth of the sixteen arguments and every other field is null;
        // doOnNext runs the consumer on each response before it moves on to the observer.
        UserModel().modifyProfile(null, null, null,
                null, null, null,
                null, null, appearIds, null,
                null, null, null, null,
                null, null)
                ?.doOnNext(AppearsSaveConsumer(list))?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        eventLiveData.value = data
                    }

                    override fun onFailure(errorMessage: String?) {
                        messageLiveData.value = errorMessage
                    }
                }).also {
                    addDisposable(it)
                }
    }

    /**
     * On success it stores this same list object on the cached entity, and it posts the event even
     * when no entity is cached, carrying null.
     */
    private class AppearsSaveConsumer(private val list: ArrayList<ActiveCityEntity>?): Consumer<Any?> {

        override fun accept(result: Any?) {
            onSaveResult(result as HttpResult<*>)
        }

        fun onSaveResult(result: HttpResult<*>) {
            if (result.isSuccess) {
                val entity = LocalDataCache.userInfoEntity
                if (entity != null) entity.appears = list
                RxBus.instance.post(UpUserInfoEvent(9, entity))
            }
        }
    }
}

/*
 * Loads the style list and saves the user's chosen style. In a doOnNext step, loadStyles marks the
 * entry whose style_id equals the cached user's. The list therefore already carries isSelected,
 * and selectedStyle is set, before the observer publishes the list to styleList. updateStyle
 * passes the style id to modifyProfile and relies on StyleSelectConsumer to update the cache and
 * post the bus event before eventLiveData fires. Errors from either call go to messageLiveData.
 */
package com.garlavo.liudao.ui.person

import android.arch.lifecycle.MutableLiveData
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.StyleModel
import com.garlavo.liudao.model.UserModel
import com.garlavo.liudao.model.entity.CommonListEntity
import com.garlavo.liudao.model.entity.StyleListEntity
import io.reactivex.functions.Consumer

class StyleViewModel : BaseViewModel() {
    val styleList: MutableLiveData<List<StyleListEntity>?> = MutableLiveData()
    /**
     * Set only by loadStyles on a match and never cleared here, so it keeps an earlier value when
     * a later load finds no match.
     */
    var selectedStyle: StyleListEntity? = null

    fun loadStyles() {
        addDisposable(StyleModel().styleList
                .doOnNext(object : Consumer<Any> {
                    override fun accept(any: Any) {
                        // Any item that is not an HttpResult makes this cast throw inside the
                        // stream.
                        handleStyleListResult(any as HttpResult<CommonListEntity<StyleListEntity>>)
                    }

                    // Marks the first style matching the user's current style as selected
                    fun handleStyleListResult(result: HttpResult<CommonListEntity<StyleListEntity>>) {
                        result.data?.list?.apply {
                            val styleId = LocalDataCache.userInfoEntity?.style_id
                            this.forEach {
                                if (styleId == it.style_id) {
                                    it.isSelected = true
                                    selectedStyle = it
                                    // forEach is inline, so this return leaves
                                    // handleStyleListResult and stops the scan after the first
                                    // match.
                                    return
                                }
                            }
                        }
                    }

                })
                .ioToMainThread()
                .subscribeWith(object : ResultObserver<Any>() {
                    override fun onSuccess(result: Any?) {
                        // A null result or a null list is passed through, so observers of
                        // styleList must accept null.
                        handleStyleList(result as CommonListEntity<StyleListEntity>?)
                    }

                    fun handleStyleList(entity: CommonListEntity<StyleListEntity>?) {
                        styleList.value = entity?.list
                    }

                    override fun onFailure(error: String?) {
                        messageLiveData.value = error
                    }

                }))
    }

    fun updateStyle(style: StyleListEntity?) {
        addDisposable(UserModel()
                .modifyProfile(
                        styleId = style?.style_id)
                ?.doOnNext(StyleSelectConsumer(style))
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any>() {
                    override fun onSuccess(result: Any?) {
                        eventLiveData.value = result
                    }

                    override fun onFailure(error: String?) {
                        messageLiveData.value = error
                    }

                }))
    }
}

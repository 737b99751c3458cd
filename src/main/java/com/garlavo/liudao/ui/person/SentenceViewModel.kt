/*
 * Reads and saves the user's sentence. loadSentence copies the cached value into the sentence
 * LiveData. updateSentence passes the new text to modifyProfile and lets SentenceSaveConsumer
 * update the cache and post the bus event. Only then does it report the result on eventLiveData,
 * or an error on messageLiveData.
 */
package com.garlavo.liudao.ui.person

import android.arch.lifecycle.MutableLiveData
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.UserModel

/**
 * 签名
 */
class SentenceViewModel : BaseViewModel() {

    val sentence: MutableLiveData<String> = MutableLiveData()

    fun loadSentence() {
        // Null when no user is cached.
        sentence.value = LocalDataCache.userInfoEntity?.sentence
    }

    fun updateSentence(sentence: String) {
        addDisposable(UserModel()
                .modifyProfile(
                        sentence = sentence)
                ?.doOnNext(SentenceSaveConsumer(sentence))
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

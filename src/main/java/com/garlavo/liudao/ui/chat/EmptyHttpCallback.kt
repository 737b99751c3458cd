/*
 * HTTP result observer that discards both success and failure results.
 */
package com.garlavo.liudao.ui.chat

import com.garlavo.liudao.http.ResultObserver

class EmptyHttpCallback : ResultObserver<Any>() {
    override fun onSuccess(o: Any?) {

    }

    override fun onFailure(s: String?) {

    }
}

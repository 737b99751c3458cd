/*
 * A ResultObserver whose success and failure callbacks both do nothing.
 */
package com.garlavo.liudao.ui.login

import com.garlavo.liudao.http.ResultObserver

internal class NoOpHttpCallback : ResultObserver<Any>() {
    override fun onSuccess(data: Any?) {
    }

    override fun onFailure(msg: String?) {
    }
}

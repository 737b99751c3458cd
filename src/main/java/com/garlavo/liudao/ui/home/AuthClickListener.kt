/*
 * Opens the auth route on click; MineFragment's auth-result dialog uses it as its negative-button
 * listener.
 */
package com.garlavo.liudao.ui.home

import android.view.View
import com.garlavo.liudao.router.PostEventRouter
import com.renvafen.router.Router

object AuthClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        Router.getInstance().buildRequest("liudao://auth").setCallback(PostEventRouter()).navigate()
    }
}

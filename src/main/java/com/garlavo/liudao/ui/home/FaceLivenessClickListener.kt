/*
 * A stateless click listener that opens the face liveness route with business_type 1.
 * ImageCheckObserver uses it as the failure dialog's negative action.
 */
package com.garlavo.liudao.ui.home

import android.view.View
import com.garlavo.liudao.router.PostEventRouter
import com.renvafen.router.Router

object FaceLivenessClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        Router.getInstance().buildBundleRequest("liudao://face/liveness").withInt("business_type", 1).setCallback(PostEventRouter()).navigate()
    }
}

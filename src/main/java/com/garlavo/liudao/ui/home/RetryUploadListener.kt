/*
 * Resubmits a failed avatar upload. It shows the host's loading indicator, then passes the failed
 * result's image fields, its hide flag and 1 to submitAlbum.
 */
package com.garlavo.liudao.ui.home

import android.view.View
import com.garlavo.liudao.model.UpdateAvatarFailResult

class RetryUploadListener(private val result: UpdateAvatarFailResult, private val observer: ImageCheckObserver<*>) : View.OnClickListener {
    override fun onClick(v: View?) {
        MineFragment.getHostActivity(observer.fragment).showLoading()
        MineFragment.getPresenter(observer.fragment).submitAlbum(result.headImage, result.headImage2, result.headBlurImage, result.headOriginImage, result.hide, 1)
    }
}

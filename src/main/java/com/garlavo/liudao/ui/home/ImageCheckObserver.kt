/*
 * Handles avatar upload failures published by MineFragment's view model. It first hides the host's
 * loading indicator. Error code "606" then gets a dialog that can reopen the avatar picker, start
 * face liveness or resubmit the failed upload. Any other value, including null, gets a plain
 * re-upload prompt. The unchecked cast assumes every value emitted is an UpdateAvatarFailResult.
 * This observer is passed to each listener so the listeners can reach the fragment.
 */
package com.garlavo.liudao.ui.home

import android.arch.lifecycle.Observer
import com.garlavo.liudao.model.UpdateAvatarFailResult
import com.garlavo.liudao.widget.AvatarAuthFailureDialog
import com.garlavo.liudao.widget.CustomActionDialog

class ImageCheckObserver<T>(val fragment: MineFragment) : Observer<T> {
    override fun onChanged(t: T?) {
        val uafr = t as UpdateAvatarFailResult?
        MineFragment.getHostActivity(fragment).hideLoading()
        if (uafr?.errCode == "606") {
            AvatarAuthFailureDialog(MineFragment.getHostContext(fragment)).create()
                    .setAvatar(uafr.headImage2)
                    .setPositiveListener(AvatarClickListener(this))
                    .setNegativeListener(FaceLivenessClickListener)
                    .setAbandonAuthListener(RetryUploadListener(uafr, this))
                    .setCancelable(true)
                    .show()
        } else {
            CustomActionDialog(MineFragment.getHostContext(fragment)).show3()
                    .setMessage("您的图片涉及违规，请选择其他图片")
                    .setPositiveButton("重新上传", RetryAvatarClickListener(this))
                    .setCancelable(true).show()
        }
    }
}

/*
 * Reopens the avatar picker by clicking MineFragment's avatar view. Its code is identical to
 * AvatarClickListener's.
 */
package com.garlavo.liudao.ui.home

import android.view.View
import kotlinx.android.synthetic.main.fragment_mine.*

class RetryAvatarClickListener(private val observer: ImageCheckObserver<*>) : View.OnClickListener {
    override fun onClick(v: View?) {
        observer.fragment.iv_user_avatar.performClick()
    }
}

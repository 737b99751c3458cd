/*
 * Reopens the avatar picker by clicking MineFragment's avatar view, which it reaches through the
 * observer's fragment.
 */
package com.garlavo.liudao.ui.home

import android.view.View
import kotlinx.android.synthetic.main.fragment_mine.*

class AvatarClickListener(private val observer: ImageCheckObserver<*>) : View.OnClickListener {
    override fun onClick(v: View?) {
        observer.fragment.iv_user_avatar.performClick()
    }
}

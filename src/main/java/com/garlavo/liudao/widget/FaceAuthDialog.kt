/*
 * Sets up a dialog that plays a Lottie face-scan animation whose asset depends on the cached sex
 * value. buildDialog must run before show: it finds the animation view and creates the Dialog at
 * 84% of screen width. show then loads the female asset when LocalDataCache.sex2 is 2, or the male
 * one for any other value.
 */
package com.garlavo.liudao.widget

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.renvafen.utils.ScreenUtils
import com.renvafen.widget.CustomDialog

class FaceAuthDialog(context: Context) : CustomDialog(context) {

    private var animationView: LottieAnimationView? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_ai_face_auth
    }

    fun buildDialog(): FaceAuthDialog {
        animationView = view.findViewById(R.id.iv_face_auth) as LottieAnimationView?
        dialog = Dialog(context, R.style.AlertDialogStyle)
        dialog.setContentView(view, ViewGroup.LayoutParams((ScreenUtils.getScreenWidth(context) * 0.84F).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT))

        return this
    }

    override fun show() {
        if (LocalDataCache.sex2 == 2) {
            animationView?.setAnimation("ai_face_female.json")
        } else {
            animationView?.setAnimation("ai_face_male.json")
        }
        super.show()
    }
}

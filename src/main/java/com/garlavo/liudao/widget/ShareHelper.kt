/*
 * Shares a picture of a view to chat and social targets, and shows a share view that the subclass
 * provides. shareScreenshot draws the view into a bitmap, saves it under the external cache's
 * share folder and passes the file path to the target chosen by setShareType. loadShareImage loads
 * the share image from the app config into an ImageView through Glide.
 */
package com.garlavo.liudao.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.publishToQzone
import com.garlavo.liudao.shareImageToQQ
import com.garlavo.liudao.shareImageToWeChat
import com.renvafen.fragmentation.BaseActivity
import com.renvafen.utils.ImageFileUtil
import java.io.File

abstract class ShareHelper(val context: Context) {

    /**
     * Defaults to 1. Only values 1 to 4 reach a share target; any other value still writes the
     * file.
     */
    private var shareType = 1

    /**
     * Glide target that puts the loaded bitmap into the given view, does nothing for a null view,
     * and only prints load failures.
     */
    class BitmapImageTarget(private val imageView: ImageView?) : SimpleTarget<Bitmap>() {

        override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
            showBitmap(resource, glideAnimation)
        }

        private fun showBitmap(bitmap: Bitmap?, animation: GlideAnimation<in Bitmap>?) {
            imageView?.setImageBitmap(bitmap)
        }

        override fun onLoadFailed(e: Exception?, drawable: Drawable?) {
            e?.printStackTrace()
        }
    }

    abstract fun getShareView(): View

    fun setShareType(shareType: Int) {
        this.shareType = shareType
    }

    fun shareScreenshot(view: View) {
        // The view must already be laid out, because createBitmap rejects a zero width or height.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        val dir = File("${context.externalCacheDir.path}/share")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // Naming each file by the millisecond timestamp gives every share its own file.
        val path = "${dir.path}/${System.currentTimeMillis()}.jpg"
        ImageFileUtil.saveBitmap(bitmap, path)
        when (shareType) {
            // Types 1 and 2 both go to WeChat and differ only in the second argument, 1 or 0.
            1 -> shareImageToWeChat(context, 1, path)
            2 -> shareImageToWeChat(context, 0, path)
            3 -> shareImageToQQ(context, path)
            4 -> publishToQzone(context, path)
        }
    }

    fun loadShareImage(view: ImageView?) {
        val appConfig = LiuDaoApplication.instance.appConfig
        Glide.with(context)
                .load(appConfig?.share_img)
                .asBitmap()
                .into(BitmapImageTarget(view))
    }

    fun show() {
        val shareView = getShareView()
        if (context is BaseActivity) {
            context.getRootLayout().addView(shareView)
        }
    }
}

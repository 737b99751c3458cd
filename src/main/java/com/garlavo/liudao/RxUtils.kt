/*
 * Gives Java callers static access to package-level Kotlin helpers. Each @JvmStatic function
 * passes its arguments unchanged to the extension or top-level function that does the work, so
 * behaviour is changed there, not here.
 */
package com.garlavo.liudao

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import io.reactivex.Observable

/**
 * 以静态方法提供 ShareDateUtilsKt.kt 中的线程切换、插值、显隐与分享函数
 */
object RxUtils {
    @JvmStatic
    fun <T : Any> ioToMainThread(observable: Observable<T>): Observable<T> = observable.ioToMainThread()

    /**
     * The fully qualified name reaches the top-level lerp; an unqualified call would resolve to
     * this method and recurse.
     */
    @JvmStatic
    fun lerp(fraction: Float, startValue: Number, endValue: Number): Float = com.garlavo.liudao.lerp(fraction, startValue, endValue)

    @JvmStatic
    fun setVisible(view: View, visible: Boolean) = view.setVisible(visible)

    /**
     * Qualified for the same reason as lerp: the wrapper shares its name with the top-level
     * function it calls.
     */
    @JvmStatic
    fun shareWebpageToWeChat(context: Context, scene: Int, webpageUrl: String?, title: String?, description: String?, thumbnail: Bitmap?) =
            com.garlavo.liudao.shareWebpageToWeChat(context, scene, webpageUrl, title, description, thumbnail)

    @JvmStatic
    fun shareWebpageToQQ(context: Context, url: String?, title: String?, description: String?, imgUrl: String?) =
            com.garlavo.liudao.shareWebpageToQQ(context, url, title, description, imgUrl)
}

/*
 * Extensions on a nullable Context that forward their arguments to UiUtils loaders. A null
 * receiver returns at once, so nothing is loaded and the view is left as it was.
 */
package com.renvafen.utils

import android.content.Context
import android.widget.ImageView

/** Loads [url] into [view] tinted with [maskColor], with [placeholder] until it arrives. */
fun Context?.loadImage(view: ImageView, url: String?, placeholder: Int, maskColor: Int) {
    this ?: return
    UiUtils.loadImageWithTransform(this, view, url, placeholder, maskColor)
}

/** Loads [url] into [view] tinted with [maskColor], fading in over [duration] ms. */
fun Context?.loadImageWithFade(view: ImageView, url: String?, maskColor: Int, duration: Int) {
    this ?: return
    UiUtils.loadImageCrossFade(this, view, url, maskColor, duration)
}

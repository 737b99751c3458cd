/*
 * Reads the device id from Umeng on every access, using the application instance; the result may
 * be null.
 */
package com.garlavo.liudao.analytics

import com.garlavo.liudao.LiuDaoApplication
import com.umeng.commonsdk.UMConfigure

/**
 * 设备标识：友盟 SDK 给出的设备 id
 */
object Tracer {
    @JvmStatic
    fun getInstance() = this

    val deviceId: String?
        get() = UMConfigure.getUMIDString(LiuDaoApplication.instance)
}

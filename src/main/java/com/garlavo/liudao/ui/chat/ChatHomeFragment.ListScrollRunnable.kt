package com.garlavo.liudao.ui.chat

import android.widget.ListView
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class ListScrollRunnable(private val listView: ListView) : Runnable {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun run() {
        if (!PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 3836, arrayOfNulls<Class<*>>(0), Void.TYPE).isSupported) {
            // Mode 2 is TRANSCRIPT_MODE_ALWAYS_SCROLL, so the list keeps scrolling to new rows.
            // Posted as a Runnable so it runs after the current layout.
            listView.setTranscriptMode(2)
        }
    }
}

/*
 * Resets process-wide state between tests. It empties the main looper's queue, clears RxBus and
 * LocalDataCache, and nulls or empties static fields through Robolectric's ReflectionHelpers. Most
 * of those fields are reached by their names as strings, so renaming one in those classes makes
 * every test's set-up fail at run time, not at compile time.
 */
package com.garlavo.liudao

import android.os.Looper
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.nim.IMManager
import com.garlavo.liudao.nim.MessageSender
import com.garlavo.liudao.nim.NimPrefs
import com.garlavo.liudao.nim.NimRuntime
import com.netease.nimui.messageutil.UserInfoCache
import com.netease.nimui.userinfo.UserInfoManager
import com.netease.nimui.utils.NimUserUtils
import com.netease.nimui.widget.chatrow.NimChatRowVoicePlayClickListener
import com.renvafen.skinloader.d.SkinPreferences
import com.renvafen.utils.UiUtils
import com.renvafen.videoplayer.JCVideoPlayer
import org.robolectric.Shadows.shadowOf
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.util.ReflectionHelpers.getStaticField
import org.robolectric.util.ReflectionHelpers.setStaticField

/**
 * Each test starts as a fresh process of the app: Robolectric gives every test a new Application but keeps
 * the app's classes, and so their statics, for the whole test JVM. Robolectric calls this (listed in
 * META-INF/services) before it creates each test's Application; it drops what a former test left there:
 * the event bus's subscribers and sticky events, the in-memory user caches, the singletons that hold a
 * former Application or its preferences (the IM account, the message sender's session), the IM UI's user
 * caches, the video and voice players of former screens, and the main thread's queue.
 */
class FreshProcess : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        // what a former test's background threads handed the main thread after it ended (a relayout of its
        // views) would run in this test's set-up, before its Application exists
        Looper.getMainLooper()?.let { shadowOf(it.queue).reset() }
        RxBus.clear()
        LocalDataCache.clear()
        // Each class listed must have a static field named instance; setting it to null drops the
        // object a former test built.
        for (singleton in listOf(IMManager::class.java, NimPrefs::class.java, MessageSender::class.java,
                UserInfoManager::class.java, SkinPreferences::class.java)) {
            setStaticField(singleton, "instance", null)
        }
        setStaticField(NimRuntime::class.java, "account", null)
        setStaticField(JCVideoPlayer::class.java, "currentPlayer", null)
        // This one is a public static field, so it is assigned directly.
        NimChatRowVoicePlayClickListener.currentPlayListener = null
        setStaticField(UiUtils::class.java, "networkDialogShown", false)
        // The maps are emptied in place rather than replaced, so anything holding a reference to
        // them sees them empty; each field must hold a mutable map.
        for (map in listOf("userInfoCache", "listenerCache", "booleanCache", "stringCache")) {
            getStaticField<MutableMap<*, *>>(UserInfoCache::class.java, map).clear()
        }
        for (map in listOf("userMap", "userUIMap", "userChatUnlockMap")) {
            getStaticField<MutableMap<*, *>>(NimUserUtils::class.java, map).clear()
        }
    }
}

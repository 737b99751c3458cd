package com.garlavo.liudao.ui.person

import android.support.v7.widget.RecyclerView
import com.garlavo.liudao.AppTest.texts
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.R
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.MainActivity
import com.garlavo.liudao.ui.home.MineFragment
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.renvafen.fragmentation.BaseFragment
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog

/**
 * What the Mine and settings tests share: an account of their own on the server stand-in (so a test that
 * changes it leaves every other test's data alone), the Mine tab as the bottom bar opens it, and the
 * texts and dialogs the user sees.
 */
object Own {
    const val PASSWORD = "placeholder9"

    /** A new account copied from user 10001 with the given fields; returns its server record. */
    fun account(vararg fields: Pair<String, Any>): JsonObject {
        val store = StubServer.get().store
        synchronized(store) {
            val user = store.user(10001)!!.deepCopy()
            val id = store.users.maxOf { it.get("user_id").asInt } + 1
            for (name in listOf("follows", "visitors", "impressions", "albums")) user.remove(name)
            user.addProperty("user_id", id)
            user.addProperty("mobile", "139" + id.toString().padStart(8, '0'))
            user.addProperty("password", PASSWORD)
            user.addProperty("nickname", "自己$id")
            for ((name, value) in fields) when (value) {
                is Number -> user.addProperty(name, value)
                is String -> user.addProperty(name, value)
                is List<*> -> user.add(name, JsonArray().apply { value.forEach { add(it.toString()) } })
                is JsonElement -> user.add(name, value)
            }
            store.users.add(user)
            return user
        }
    }

    private var signedIn: String? = null

    /** Signs in as the account and starts MainActivity (beforeStart sets what the start finds). */
    fun main(user: JsonObject, beforeStart: () -> Unit = {}): MainActivity {
        signedIn = user.get("user_id").asString
        AppTest.signIn(user.get("mobile").asString, PASSWORD)
        noLock()
        beforeStart()
        return AppTest.startMain()
    }

    /**
     * No gesture lock: the app's preferences sit in the host's data folder, which outlives a test, so a test
     * that turns the lock on turns it off after (or the next start, any test's, shows the lock first).
     */
    fun noLock() {
        UserPrefs.instance.gestureOpen = false
        UserPrefs.instance.clearGesturePassword()
    }

    /** Taps the Mine tab and waits for the server's answer for the signed-in account (a cached one may come first). */
    fun mineTab(activity: MainActivity): MineFragment {
        val main = activity.topFragment!!
        main.view!!.findViewById<View>(R.id.btn_container_mine).performClick()
        val mine = main.childFragmentManager.fragments.first { it is MineFragment } as MineFragment
        assertTrue(AppTest.waitUntil { mine.viewModel.getUserInfo().value?.user_id == signedIn })
        AppTest.idle(200)
        return mine
    }

    /** Clicks the view and waits for a fragment of type T on top. */
    inline fun <reified T : BaseFragment> tap(activity: MainActivity, view: View): T {
        view.performClick()
        assertTrue("${T::class.java.simpleName} opens", AppTest.waitUntil { activity.topFragment is T })
        AppTest.idle(300)
        return activity.topFragment as T
    }

    fun <T : View> BaseFragment.v(id: Int): T = view!!.findViewById(id)

    /** The texts of the latest dialog shown, if it still shows. */
    fun dialogTexts(): List<String> =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { texts(it.window!!.decorView) } ?: emptyList()

    /** Clicks the view of the latest dialog that shows the text (or its clickable parent). */
    fun dialogClick(text: String, idle: Long = 300) = click(ShadowDialog.getLatestDialog().window!!.decorView, text, idle)

    /** Clicks the view under root that shows the text (or its clickable parent), e.g. a title bar's "保存". */
    fun click(root: View, text: String, idle: Long = 300) {
        var view: View? = find(root, text) ?: throw AssertionError("no \"$text\" shown: ${texts(root)}")
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
        if (idle > 0) AppTest.idle(idle)
    }

    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text && view.isShown -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /** The first list under the view. */
    fun list(view: View): RecyclerView = when (view) {
        is RecyclerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOf { runCatching { list(view.getChildAt(it)) }.getOrNull() }
        else -> throw NoSuchElementException()
    }

    /** The item at position of a list, as the user taps it. */
    fun item(list: RecyclerView, position: Int): View {
        assertTrue(AppTest.waitUntil { list.findViewHolderForAdapterPosition(position) != null })
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}

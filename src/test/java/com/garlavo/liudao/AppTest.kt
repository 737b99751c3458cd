/*
 * Shared helpers for the Robolectric tests, whose main looper only runs when a test drives it.
 * idle and waitUntil drive it in small steps while real time passes, so replies from the app's
 * background threads and from StubServer get handled. signIn and startMain build the app state the
 * tests need. open drives Router the way the screens do and waits for the top fragment to change,
 * and toast, texts and rowWith read what the screen shows.
 */
package com.garlavo.liudao

import android.content.Intent
import android.os.Looper
import android.support.v4.app.Fragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.MainActivity
import com.garlavo.liudao.ui.login.LoginViewModel
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.Router
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * What the job tests share: the server stand-in, a signed-in user through the app's own password login,
 * MainActivity started as the splash screen starts it, and a route opened the way the app's screens open
 * one (Router with PostEventRouter, which MainFragment starts).
 */
object AppTest {
    const val USER1 = "13800000001"
    const val PASSWORD1 = "placeholder1"
    const val USER2 = "13800000002"
    const val PASSWORD2 = "placeholder2"

    fun startServer(): String = StubServer.start()

    /** Runs the main looper for ms, letting the app's background threads answer in between. */
    fun idle(ms: Long = 200) {
        val end = System.currentTimeMillis() + ms
        // This is a do-while, so even ms 0 runs one pass. Each pass moves the looper clock 20 ms
        // but takes roughly 5 ms or more of real time, so the looper clock runs ahead: a 200 ms
        // call can advance it by up to about 800 ms and fire delayed posts that early.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        } while (System.currentTimeMillis() < end)
    }

    /** Runs the main looper until cond holds or timeoutMs passes (room for a slow CI machine); returns cond. */
    fun waitUntil(timeoutMs: Long = 10_000, cond: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        // cond is checked before any idling, so a condition that already holds returns at once;
        // each failed check idles 20 ms.
        while (!cond()) {
            if (System.currentTimeMillis() > end) return false
            idle(20)
        }
        return true
    }

    /**
     * Signs in through the app's password login (LoginViewModel, as PwdLoginFragment calls it), and waits for
     * its answer on the main thread: the login flag is stored first, the user's database and record after it.
     */
    fun signIn(mobile: String = USER1, password: String = PASSWORD1) {
        startServer()
        LaunchApp.placeDataDir(RuntimeEnvironment.getApplication())
        // The flag is cleared first so that the wait below sees this login's result, not one
        // stored earlier.
        UserPrefs.instance.userIsLogin = false
        val login = LoginViewModel()
        login.login(null, mobile, null, password, null, null, 3)
        // Both must hold, since the flag alone can be set before the view model's event arrives.
        assertTrue("sign-in as $mobile", waitUntil { UserPrefs.instance.userIsLogin && login.eventLiveData.value != null })
    }

    private var lastMain: MainActivity? = null

    /**
     * MainActivity as the splash screen or a notification starts it (with its "link" extra, if any). A
     * MainActivity this test started before and its fragments leave the app-wide RxBus first, so they no
     * longer take this one's events, e.g. the routes MainFragment starts (former tests' screens have left it
     * already: FreshProcess).
     */
    fun startMain(link: String? = null): MainActivity {
        // Only the previous MainActivity is tracked, so each call releases at most one activity's
        // subscriptions.
        lastMain?.let { leaveBus(it.supportFragmentManager); RxBus.unregister(it) }
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        if (link != null) intent.putExtra("link", link)
        // setup() takes the activity through create, start and resume until it is visible, before
        // any idling.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        lastMain = activity
        idle(500)
        return activity
    }

    /**
     * Walks each fragment's child manager too, so nested fragments leave the bus as well.
     */
    private fun leaveBus(fm: android.support.v4.app.FragmentManager) {
        for (fragment in fm.fragments) {
            RxBus.unregister(fragment)
            leaveBus(fragment.childFragmentManager)
        }
    }

    /** Signs in and starts MainActivity. */
    fun signedInMain(mobile: String = USER1, password: String = PASSWORD1): MainActivity {
        signIn(mobile, password)
        return startMain()
    }

    /** Opens path with args as the app's screens do, and returns the fragment on top once it has changed. */
    fun open(activity: MainActivity, path: String, vararg args: Pair<String, Any?>): BaseFragment {
        // Compared by identity, so a new fragment of the same class still counts as a change.
        val before = activity.topFragment
        val request = Router.getInstance().buildRequest(path)
        // Each pair becomes a request argument under its key, null values included.
        for ((key, value) in args) request.put(key, value)
        request.callback(PostEventRouter()).navigate()
        // Fails the test if the top fragment stays the same for the whole wait.
        assertTrue("route $path opens", waitUntil { activity.topFragment !== before })
        // Gives the new fragment 300 ms of looper time for its start-up work before it is
        // returned.
        idle(300)
        return activity.topFragment
    }

    /** The fragment on top of the activity's stack. */
    fun top(activity: MainActivity): BaseFragment? = activity.topFragment

    /**
     * The text of the app's latest toast (UiUtils shows its text in a view of its own, tv_toast; an SDK's own
     * toast may come after it), else of the latest toast, if any.
     */
    fun toast(): String? = shadowOf(RuntimeEnvironment.getApplication()).shownToasts.asReversed()
        .firstNotNullOfOrNull { it.view?.findViewById<android.widget.TextView>(R.id.tv_toast)?.text?.toString() }
        ?: ShadowToast.getTextOfLatestToast()

    /** Every text shown under a view (none for no view). */
    fun texts(v: android.view.View?): List<String> = when (v) {
        is android.widget.TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The row of the first list under root that shows the text. */
    fun rowWith(root: android.view.View, text: String): android.view.View? = when (root) {
        is android.support.v7.widget.RecyclerView -> (0 until root.childCount).map { root.getChildAt(it) }.firstOrNull { text in texts(it) }
        is android.view.ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { rowWith(root.getChildAt(it), text) }
        else -> null
    }

    /** A fragment's view looked up by id. */
    fun <T : android.view.View> Fragment.find(id: Int): T = view!!.findViewById(id)
}

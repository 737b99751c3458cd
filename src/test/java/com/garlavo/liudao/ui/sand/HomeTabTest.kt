/*
 * Runs the home tab end to end under Robolectric against a server started once for the class, and
 * checks each action through the signed-in user's JSON record in StubServer's store. Each test
 * calls home() to create an account, sign in and take the HomeFragment from MainFragment's
 * children. Most then call locate() to feed it a Beijing fix, because lists, greeting, flying and
 * city switching wait for a location. Requests and fragment transitions finish asynchronously, so
 * assertions poll with AppTest.waitUntil. Each test uses its own mobile number so the records it
 * changes never meet another test's.
 */
package com.garlavo.liudao.ui.sand

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.AppTest.find
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.MainActivity
import com.garlavo.liudao.ui.home.HomeFragment
import com.garlavo.liudao.ui.login.LoginTest.Companion.account
import com.garlavo.liudao.ui.main.MainFragment
import com.garlavo.liudao.ui.sand.city.SelectCityFragment
import com.garlavo.liudao.ui.sand.home.UserHomeTest.Companion.loading
import com.garlavo.liudao.ui.wallet.WalletTest.Companion.rows
import com.garlavo.liudao.ui.web.WebFragment
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.webkit.WebView

/**
 * C1-C7: the home tab. AMap's map and location client cannot run under the host (native renderer, device
 * location): the tests hand HomeFragment the fix the client would report; AMap's place search answers from
 * the seed's places (its stand-in).
 */
@RunWith(RobolectricTestRunner::class)
class HomeTabTest {
    /**
     * The server is started once before any test and its store is shared by all of them, which is
     * why each test signs in with a different account.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }
    }

    /**
     * Set by home() and read after the app acts. The assertions expect the server's updates to the
     * account, such as lat or greet_content, to show up in this object.
     */
    private lateinit var user: JsonObject
    private lateinit var main: MainActivity

    /** A signed-in account of its own on the home tab (the first tab MainActivity shows). */
    private fun home(mobile: String, sex: Int = 1, vip: Boolean = false): HomeFragment {
        // Profile fields are set before signing in so that the profile the app loads already
        // carries them. In c2 the default sex 1 is the man who sees women nearby.
        user = account(mobile)
        user.addProperty("sex", sex)
        user.addProperty("nickname", "首页$mobile")
        if (vip) user.addProperty("is_vip", 1)
        user.addProperty("rank", 1)
        user.addProperty("album_auth", 1)
        main = AppTest.signedInMain(mobile, "pw$mobile")
        // The home tab is picked out of MainFragment's children by type, so first throws if no
        // HomeFragment is attached yet.
        return (main.topFragment as MainFragment).childFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
    }

    /** What AMap's location client reports to the home screen: a fix in Beijing. */
    private fun HomeFragment.locate() {
        // The callback is called directly with a hand-built AMapLocation. errorCode 0 makes it a
        // successful fix, and c1 expects city_id "110100" to be uploaded for adCode "110105".
        onLocationChanged(AMapLocation("lbs").apply {
            errorCode = 0; city = "北京市"; adCode = "110105"; latitude = 39.92; longitude = 116.44; poiName = "三里屯"
        })
        // Lets the fragment upload the fix and start its list loads before the caller asserts.
        AppTest.idle(500)
    }


    /**
     * Waits for the holder because the RecyclerView lays out rows only after its adapter data
     * arrives, so findViewHolderForAdapterPosition returns null until then.
     */
    private fun RecyclerView.clickItem(position: Int) {
        assertTrue(AppTest.waitUntil { findViewHolderForAdapterPosition(position) != null })
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Only SandListFragment children count, so other child fragments of the home tab never change
     * the size that c1 waits for.
     */
    private fun sandLists(home: HomeFragment) = home.childFragmentManager.fragments.filterIsInstance<SandListFragment>()

    @Test
    fun c1LocationFixIsUploadedAndOpensTheUserPages() {
        val home = home("13900000301")
        home.locate()
        assertEquals("北京市", home.find<TextView>(R.id.tv_location_name).text.toString())
        // The wait ends only when lat reaches exactly 39.92, the latitude locate() reported.
        assertTrue(AppTest.waitUntil { user.has("lat") && user.get("lat").asDouble == 39.92 })
        // Read without waiting, so city_id has to arrive with the same upload as lat.
        assertEquals("110100", user.get("city_id").asString)
        // distance, newest and active pages
        assertTrue(AppTest.waitUntil { sandLists(home).size == 3 })
    }

    @Test
    fun c2BeachListShowsNearbyUsersAndOpensOne() {
        val home = home("13900000302")
        home.locate()
        assertTrue(AppTest.waitUntil { sandLists(home).isNotEmpty() })
        // The first SandListFragment is the one whose list must show the nearby user.
        val list = sandLists(home).first().find<RecyclerView>(R.id.rv_user_list)
        // A man sees women near him: 用户一 lives in Beijing (the list shows once the sand scan has ended).
        fun row() = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { AppTest.texts(it).contains("用户一") }
        // Re-evaluated on each poll. row() looks only at currently attached children, so a row
        // scrolled out of view would not match. The 15-second limit covers the sand scan that runs
        // before the list shows.
        assertTrue(AppTest.waitUntil(15000) { row() != null })
        row()!!.performClick()
        // Matched by class name prefix, so any fragment whose simple name starts with "UserHome"
        // passes.
        assertTrue(AppTest.waitUntil { main.topFragment.javaClass.simpleName.startsWith("UserHome") })
    }

    @Test
    fun c3OneKeyGreetingIsSaved() {
        // sex 2 is the account that gets the one-key greeting icon in this test.
        val home = home("13900000303", sex = 2)
        home.locate()
        // the greeting icon shows once the sand scan has ended
        assertTrue(AppTest.waitUntil(15000) { home.find<View>(R.id.iv_one_greet).visibility == View.VISIBLE })
        home.find<View>(R.id.iv_one_greet).performClick()
        // Taken at once after the click, so the greeting dialog must be shown synchronously by
        // performClick.
        val dialog = ShadowDialog.getLatestDialog()
        // Waits until the input is prefilled; the test never types, so the prefilled text is what
        // gets saved.
        assertTrue(AppTest.waitUntil { dialog.findViewById<EditText>(R.id.et_dialog_input).text.isNotEmpty() })
        dialog.findViewById<Button>(R.id.btn_dialog_positive).performClick()
        assertTrue(AppTest.waitUntil { user.has("greet_content") })
        // The saved greeting must equal the prefilled text exactly.
        assertEquals("占位招呼一", user.get("greet_content").asString)
    }

    @Test
    fun c4SearchFindsUsersOfACity() {
        // No locate() here, so search by city keyword works without a fix.
        val home = home("13900000304")
        home.find<View>(R.id.iv_home_search).performClick()
        assertTrue(AppTest.waitUntil { main.topFragment is SandSearchFragment })
        // Lets the new page finish its transition before its views are looked up.
        AppTest.idle(300)
        val page = main.topFragment as SandSearchFragment
        page.find<EditText>(R.id.et_search_keyword).setText("上海")
        // onEditorAction with IME_ACTION_SEARCH plays the keyboard's search key, which is what
        // starts the search.
        page.find<EditText>(R.id.et_search_keyword).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = page.find<RecyclerView>(R.id.rv_user_list)
        // The holder is read with ?. because position 0 may not exist yet on an early poll.
        assertTrue(AppTest.waitUntil { AppTest.texts(list.findViewHolderForAdapterPosition(0)?.itemView).contains("用户三") })
    }

    @Test
    fun c5SwitchingCityUsesAPrivilege() {
        // A VIP account is used here, while a man without VIP is stopped earlier (see
        // manWithoutVipIsAskedToBecomeOneBeforeSwitchingCity).
        val home = home("13900000305", sex = 2, vip = true)
        home.locate()
        home.find<View>(R.id.tv_select_city).performClick()
        assertTrue(AppTest.waitUntil { main.topFragment is SelectCityFragment })
        AppTest.idle(300)
        // 上海, a hot city other than the located one, asks to unlock it with a privilege
        (main.topFragment as SelectCityFragment).find<RecyclerView>(R.id.rv_hot_city).clickItem(1)
        assertTrue(AppTest.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_dialog_positive).performClick()
        // The message names the top fragment if the wait times out.
        assertTrue("top: ${main.topFragment}", AppTest.waitUntil(15000) { main.topFragment is MainFragment })
        // One switch is recorded as cost 1 under privilege_used.switch_city.
        assertEquals(1, user.getAsJsonObject("privilege_used").getAsJsonObject("switch_city").get("cost").asInt)
        // A chosen city shows its name from the list ("上海"), while a located one shows the fix's
        // city field ("北京市" in c1).
        assertTrue(AppTest.waitUntil { home.find<TextView>(R.id.tv_location_name).text.toString() == "上海" })
    }

    @Test
    fun c6FlyingMovesThePosition() {
        // With VIP this flight is paid by privilege; without it the same tap opens the pay dialog,
        // as in c6PaidFlightSaysWhyItFails.
        val home = home("13900000306", vip = true)
        home.locate()
        home.find<View>(R.id.iv_map_fly).performClick()
        assertTrue(AppTest.waitUntil { main.topFragment is SandMapFragment })
        AppTest.idle(300)
        val page = main.topFragment as SandMapFragment
        // AMap's search answers from the seed's places: one within 1 km of the user, then the keyword's
        val list = page.find<RecyclerView>(R.id.rv_poi_list)
        // Before any keyword the list holds exactly one place.
        assertTrue(AppTest.waitUntil { list.adapter?.itemCount == 1 })
        val keyword = page.find<EditText>(R.id.et_search_keyword)
        keyword.setText("火星")
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // A keyword with no place empties the list, which shows that the next count comes from a
        // fresh search and not from leftovers.
        assertTrue(AppTest.waitUntil { list.adapter?.itemCount == 0 })
        keyword.setText("外滩")
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(AppTest.waitUntil { list.adapter?.itemCount == 2 })
        // Flying to the first of the two results moves the account: lat, city_id and the flying
        // cost are all checked on the user record.
        list.clickItem(0)
        assertTrue("top: ${main.topFragment}", AppTest.waitUntil(15000) { main.topFragment is MainFragment })
        // Compared with a tolerance, since the latitude goes through JSON as a double.
        assertEquals(31.24, user.get("lat").asDouble, 1e-6)
        assertEquals("310100", user.get("city_id").asString)
        assertEquals(1, user.getAsJsonObject("privilege_used").getAsJsonObject("flying").get("cost").asInt)
        // Here the label carries "市", like a located city, and not like a city picked from the
        // list in c5.
        assertEquals("上海市", home.find<TextView>(R.id.tv_location_name).text.toString())
    }

    /** C6, M9: a man without VIP has no flight left and pays for one; WeChat Pay finds no WeChat, which the page says, and its loading ends. */
    @Test
    fun c6PaidFlightSaysWhyItFails() {
        // No VIP and the default sex 1, so the account has no flight left and must pay.
        val home = home("13900000311")
        home.locate()
        home.find<View>(R.id.iv_map_fly).performClick()
        assertTrue(AppTest.waitUntil { main.topFragment is SandMapFragment })
        val list = (main.topFragment as SandMapFragment).find<RecyclerView>(R.id.rv_poi_list)
        assertTrue(AppTest.waitUntil { list.adapter?.itemCount == 1 })
        // The tap opens the order dialog instead of moving the position.
        list.clickItem(0)
        assertTrue(AppTest.waitUntil { AppTest.texts(ShadowDialog.getLatestDialog()?.window?.decorView).contains("订单支付") })
        val dialog = ShadowDialog.getLatestDialog()
        // Child 1 of the pay type list is WeChat Pay.
        rows(dialog.findViewById<RecyclerView>(R.id.rv_pay_type)).getChildAt(1).performClick()
        dialog.findViewById<Button>(R.id.btn_submit).performClick()
        assertTrue(AppTest.waitUntil { AppTest.toast() == "微信未安装" })
        // Checked without waiting, so the loading dialog must already be down when the toast
        // shows.
        assertFalse(loading(main.topFragment!!))
        // The failed payment leaves the map page on top.
        assertTrue(main.topFragment is SandMapFragment)
    }

    @Test
    fun c7BecomeInviterOpensTheInvitePage() {
        val home = home("13900000307", sex = 2)
        home.locate()
        // The inviter icon shows only after the sand scan, hence the 15-second limit.
        assertTrue(AppTest.waitUntil(15000) { home.find<View>(R.id.iv_become_inviter).visibility == View.VISIBLE })
        home.find<View>(R.id.iv_become_inviter).performClick()
        assertTrue(AppTest.waitUntil { main.topFragment is WebFragment })
        // the invite page the server holds
        fun web(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { web(g.getChildAt(it)) } }
        // Robolectric's shadow records the last URL loaded, so no page is actually rendered.
        assertEquals(StubServer.get().url + "files/invite.html", shadowOf(web(main.topFragment!!.view!!)).lastLoadedUrl)
    }

    @Test
    fun manWithoutVipIsAskedToBecomeOneBeforeSwitchingCity() {
        // No fix is given; the refusal comes before any city list.
        val home = home("13900000308")
        home.find<View>(R.id.tv_select_city).performClick()
        assertTrue(AppTest.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        AppTest.idle(300)
        // Checked after the idle: the city picker never replaced MainFragment, so the dialog is
        // what answers the tap.
        assertTrue(main.topFragment is MainFragment)
    }

    @Test
    fun usedUpSwitchesAreRefusedButTheLocatedCityIsFree() {
        // Seeded before home() so the record already holds cost 3 when the app signs in. home()
        // calls account again for the same mobile, and the test relies on that keeping this field.
        account("13900000310").add("privilege_used", JsonObject().apply { add("switch_city", JsonObject().apply { addProperty("cost", 3) }) })
        val vipHome = home("13900000310", vip = true)
        vipHome.locate()
        vipHome.find<View>(R.id.tv_select_city).performClick()
        assertTrue(AppTest.waitUntil { main.topFragment is SelectCityFragment })
        AppTest.idle(300)
        val cities = (main.topFragment as SelectCityFragment).find<RecyclerView>(R.id.rv_hot_city)
        // The hot city at position 1 is refused because the week's switches are used up.
        cities.clickItem(1)
        assertTrue(AppTest.waitUntil { AppTest.texts(ShadowDialog.getLatestDialog()?.window?.decorView).contains("本周漫游次数已耗尽") })
        // The refusal dialog is dismissed so it can't cover the next tap.
        ShadowDialog.getLatestDialog().dismiss()
        AppTest.idle(300)
        // The located city at position 0 is accepted even with nothing left.
        cities.clickItem(0)
        assertTrue(AppTest.waitUntil { main.topFragment !is SelectCityFragment })
        // The label reads the list's "北京", without the "市" of the located fix.
        assertEquals("北京", vipHome.find<TextView>(R.id.tv_location_name).text.toString())
    }

    /** A man allowed to see men taps 男 in the filter and cancels: 女 is back, and so is its online filter. */
    @Test
    fun cancelledFilterKeepsTheOnlineChoiceUsable() {
        // This is the server's shared config; it is changed in place, so the finally block puts
        // see_male back to 0 for the tests that follow.
        val display = StubServer.get().store.obj("config").getAsJsonObject("display")
        display.addProperty("see_male", 1)
        try {
            val home = home("13900000312")
            // The app must reload its config before the filter offers 男.
            assertTrue(AppTest.waitUntil { LiuDaoApplication.instance.appConfig?.display?.see_male == 1 })
            home.find<View>(R.id.ll_user_choice).performClick()
            AppTest.idle()
            // Looked up through the activity because the filter choices live in its view hierarchy
            // and not in the fragment's.
            main.findViewById<View>(R.id.fl_choice_male).performClick()
            main.findViewById<View>(R.id.view_dialog_cancel).performClick()
            assertTrue(main.findViewById<View>(R.id.fl_choice_female).isSelected)
            assertTrue(main.findViewById<View>(R.id.fl_choice_online).isEnabled)
        } finally {
            display.addProperty("see_male", 0)
        }
    }

    @Test
    fun dangerAccountCannotFly() {
        // The attribute is set on the record before sign-in so the app loads it with the profile.
        account("13900000309").addProperty("attribute", 4)
        val home = home("13900000309")
        home.find<View>(R.id.iv_map_fly).performClick()
        AppTest.idle(500)
        // After the idle the map page has not opened, so the tap was refused.
        assertTrue(main.topFragment is MainFragment)
    }
}

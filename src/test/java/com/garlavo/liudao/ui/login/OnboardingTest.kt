package com.garlavo.liudao.ui.login

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.AppTest.find
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.model.entity.ApplyInviteEntity
import com.garlavo.liudao.model.enums.LoginStepEnum
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.LoginActivity
import com.garlavo.liudao.ui.auth.AuthTest
import com.garlavo.liudao.ui.auth.FaceFailureFragment
import com.garlavo.liudao.ui.auth.FaceLivenessFragment
import com.garlavo.liudao.ui.auth.SubmitVerifyFragment
import com.garlavo.liudao.ui.dynamic.DynamicPublishTest.Companion.pickMedia
import com.garlavo.liudao.ui.login.LoginTest.Companion.account
import com.garlavo.liudao.ui.login.LoginTest.Companion.startLogin
import com.garlavo.liudao.ui.login.LoginTest.Companion.startedMain
import com.garlavo.liudao.ui.login.LoginTest.Companion.waitTop
import com.garlavo.liudao.ui.person.Own
import com.garlavo.liudao.ui.wallet.WalletTest.Companion.rows
import com.google.gson.JsonObject
import com.kevin.crop.UCrop
import com.renvafen.albums.selector.bean.Album
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** B9-B20: the onboarding steps, each posting completeprofile and moving on to the next; LoginStepNavigator's mapping. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }

        /** Gives the seed's 产品经理 (job 12) a job of its own, 产品助理 (121), so a woman picking it goes on to the job grid. */
        fun jobWithGrid() = synchronized(StubServer.get().store) {
            val pm = StubServer.get().store.list("jobs")[0].asJsonObject.getAsJsonArray("children")[1].asJsonObject
            if (!pm.has("children")) pm.add("children", com.google.gson.JsonArray().apply { add(StubServer.json("job_id", 121, "job_name", "产品助理", "pid", 12)) })
        }
    }

    private lateinit var user: JsonObject

    /** A signed-in account of its own at the step, and LoginActivity showing that step as the login screens open it. */
    private fun onboard(mobile: String, step: Int, sex: Int = 1): LoginActivity {
        user = account(mobile, step)
        user.addProperty("sex", sex)
        AppTest.signIn(mobile, "pw$mobile")
        // the login's answer is stored on its IO thread after the signed-in flag
        assertTrue(AppTest.waitUntil { LocalDataCache.userInfoTable.next_step == step })
        val activity = startLogin()
        UserPrefs.instance.userIsLogin = true
        LoginStepNavigator.navigate(LocalDataCache.loginStep, activity)
        return activity
    }

    private fun code(code: String) = synchronized(StubServer.get().store) {
        val seed = StubServer.get().store.seed
        if (!seed.has("invite_codes")) seed.add("invite_codes", com.google.gson.JsonArray())
        seed.getAsJsonArray("invite_codes").add(code)
    }

    /**
     * An account's invite application as the invite-code page's "apply" sends it (B12), the applying page
     * after it; with a decision, the staff's, which comes with the stored login's refresh that opens its page
     * (after what then does).
     */
    private fun applied(mobile: String, decision: String? = null, then: () -> Unit = {}): LoginActivity {
        val activity = onboard(mobile, 2)
        activity.waitTop<InviteCodeInputFragment>().find<Button>(R.id.btn_apply).performClick()
        val page = activity.waitTop<InviteCodeApplyFragment>()
        // What the AMap location client reports to the screen.
        page.onLocationChanged(AMapLocation("lbs").apply { errorCode = 0; city = "上海市"; district = "徐汇区" })
        page.find<EditText>(R.id.et_app_channel).setText("朋友")
        page.find<EditText>(R.id.et_user_wechat).setText("wx$mobile")
        page.find<EditText>(R.id.et_find_describe).setText("朋友推荐")
        page.find<Button>(R.id.btn_submit).performClick()
        confirmDialog()
        activity.waitTop<ApplyingFragment>()
        if (decision == null) return activity
        StubServer.decideApplication(mobile, decision)
        then()
        // this screen's activity leaves the app-wide bus, so the next one takes its events (a logout)
        RxBus.getDefault().unregister(activity)
        return startLogin(stored = true)
    }

    /** The latest dialog's message, once one with that title shows. */
    private fun dialogMessage(title: String): String {
        assertTrue(AppTest.waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.window!!.decorView.withText(title) != null } == true })
        return ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_message).text.toString()
    }

    private fun RecyclerView.clickItem(position: Int) {
        assertTrue(AppTest.waitUntil { findViewHolderForAdapterPosition(position) != null })
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppTest.idle(100)
    }

    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).withText(text) }.firstOrNull()
        else -> null
    }

    private fun confirmDialog() {
        assertTrue(AppTest.waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.btn_dialog_positive) != null } == true })
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_dialog_positive).performClick()
    }

    @Test
    fun b9EachStepOpensItsScreen() {
        val activity = onboard("13900000201", 1)
        val screens = mapOf(LoginStepEnum.SELECT_SEX to SelectSexFragment::class.java,
                LoginStepEnum.SELECT_BIRTHDAY to SelectBirthdayFragment::class.java, LoginStepEnum.SELECT_BODY to SelectBodyFragment::class.java,
                LoginStepEnum.SELECT_STYLE to SelectStyleFragment::class.java, LoginStepEnum.SELECT_RANGE to SelectRangeFragment::class.java,
                LoginStepEnum.SELECT_JOB to SelectJobFragment::class.java, LoginStepEnum.SELECT_LABEL to SelectLabelFragment::class.java,
                LoginStepEnum.NAME_WECHAT to NameWechatFragment::class.java, LoginStepEnum.UPLOAD_AVATAR to UploadAvatarFragment::class.java, LoginStepEnum.UPLOAD_ALBUM to UploadAlbumFragment::class.java,
                LoginStepEnum.SELECT_SIZE to SelectSizeFragment::class.java)
        for ((step, screen) in screens) {
            LoginStepNavigator.navigate(step, activity)
            assertTrue(step.name, AppTest.waitUntil { screen.isInstance(activity.topFragment) })
        }
        // The invite step follows the state of the application for an invite.
        val inviteScreens = mapOf(null to InviteCodeInputFragment::class.java, "0" to ApplyingFragment::class.java,
                "1" to ApplySuccessFragment::class.java, "2" to ApplyFailureFragment::class.java, "3" to InviteCodePayFragment::class.java)
        for ((status, screen) in inviteScreens) {
            LocalDataCache.applyInviteEntity = status?.let { ApplyInviteEntity(it, null, null, null, null, null, null, null, null, 0, 0, null, null, null, null, null, null) }
            LoginStepNavigator.navigate(LoginStepEnum.INVITE_CODE, activity)
            assertTrue("invite $status", AppTest.waitUntil { screen.isInstance(activity.topFragment) })
        }
        LoginStepNavigator.navigate(LoginStepEnum.COMPLETE_ALL, activity)
        assertTrue(activity.isFinishing && activity.startedMain())
    }

    @Test
    fun b10MaleSexIsSaved() {
        val activity = onboard("13900000202", 1)
        val page = activity.waitTop<SelectSexFragment>()
        page.find<TextView>(R.id.tv_sex_male).performClick()
        page.find<Button>(R.id.btn_submit).performClick()
        confirmDialog()
        activity.waitTop<InviteCodeInputFragment>()
        assertEquals(1, user.get("sex").asInt)
        assertEquals(2, user.get("next_step").asInt)
    }

    /** L7 from a woman's sign-up: the face check answers the sex the account registered (a man's), so the failure screen opens with the captured face, and the manual review sends it in. */
    @Test
    fun b10FaceOfAnotherSexGoesToManualReview() {
        AuthTest.frontCamera()
        val activity = onboard("13900000220", 1)
        val page = activity.waitTop<SelectSexFragment>()
        page.find<TextView>(R.id.tv_sex_female).performClick()
        page.find<Button>(R.id.btn_submit).performClick()
        confirmDialog()
        val width = AuthTest.showFace(activity.waitTop<FaceLivenessFragment>())
        activity.waitTop<FaceFailureFragment>().find<Button>(R.id.btn_manual_check).performClick()
        activity.waitTop<SubmitVerifyFragment>()
        assertEquals(width, AuthTest.jpegWidth(user.get("face_img").asString))
        assertEquals(2, user.get("sex").asInt)
    }

    /** L2 from a woman's sign-up: an account with no sex yet passes the face check, and the sex step goes in with her face. */
    @Test
    fun b10WomansFacePassesTheFaceCheck() {
        AuthTest.frontCamera()
        val activity = onboard("13900000222", 1)
        user.addProperty("sex", 0)
        val page = activity.waitTop<SelectSexFragment>()
        page.find<TextView>(R.id.tv_sex_female).performClick()
        page.find<Button>(R.id.btn_submit).performClick()
        confirmDialog()
        val width = AuthTest.showFace(activity.waitTop<FaceLivenessFragment>())
        activity.waitTop<InviteCodeInputFragment>()
        assertEquals(2, user.get("sex").asInt)
        assertEquals(width, AuthTest.jpegWidth(user.get("face_img").asString))
    }

    @Test
    fun b11InviteCodeIsChecked() {
        code("B11AAA")
        val activity = onboard("13900000203", 2)
        val page = activity.waitTop<InviteCodeInputFragment>()
        page.find<EditText>(R.id.et_invite_code).setText("B11AAA")
        page.find<Button>(R.id.btn_submit).performClick()
        activity.waitTop<SelectBirthdayFragment>()
        assertEquals("B11AAA", user.get("used_invite_code").asString)
    }

    @Test
    fun b12InviteApplicationWaits() {
        applied("13900000204")
        val apply = user.getAsJsonObject("apply_data")
        assertEquals(listOf("上海市徐汇区", "朋友", "wx13900000204", "朋友推荐"), listOf("city", "channel", "wechat", "description").map { apply.get(it).asString })
        // the applying page's image, the one for a waiting application, a file the stand-in serves
        assertTrue(LocalDataCache.applyInviteEntity!!.img_android_16_9!!.startsWith(StubServer.get().url + "files/"))
    }

    /** The order the page's buy button makes: PayDialog shows the server's price list for category 103; WeChat Pay (the second way) finds no WeChat. */
    private fun buy(page: InviteCodePayFragment, button: Int): JsonObject {
        page.find<View>(button).performClick()
        assertTrue(AppTest.waitUntil { ShadowDialog.getLatestDialog()?.window?.decorView?.withText("订单支付") != null })
        val dialog = ShadowDialog.getLatestDialog()
        rows(dialog.findViewById<RecyclerView>(R.id.rv_pay_type)).getChildAt(1).performClick()
        dialog.findViewById<Button>(R.id.btn_submit).performClick()
        val payment = page.viewModel.getPaymentModel()
        assertTrue(AppTest.waitUntil { payment.getOrderPayLiveData().value != null })
        assertTrue(AppTest.waitUntil { payment.messageLiveData.value == "微信未安装" })
        return StubServer.get().store.order(payment.getOrderPayLiveData().value!!.orderSn)
    }

    @Test
    fun b13BuyingAnInviteCodeStaysUnpaidUntilPaid() {
        val activity = applied("13900000205", "3")
        val page = activity.waitTop<InviteCodePayFragment>()
        assertEquals("通过审核", page.find<TextView>(R.id.tv_apply_status).text.toString())
        assertEquals("10金币", page.find<TextView>(R.id.tv_pay_money).text.toString())
        val order = buy(page, R.id.btn_buy_invite)
        assertEquals("103", order.get("kind").asString)
        assertTrue(AppTest.waitUntil { AppTest.toast() == "微信未安装" })
        assertFalse(order.get("paid").asBoolean)
        assertTrue(activity.topFragment is InviteCodePayFragment)
        assertEquals(2, user.get("next_step").asInt)
        // coins that cover the price pay at once; the page then shows the code bought
        user.addProperty("balance", 10)
        val dialog = ShadowDialog.getLatestDialog()
        page.find<View>(R.id.btn_buy_invite).performClick()
        assertTrue(AppTest.waitUntil { ShadowDialog.getLatestDialog().let { it !== dialog && it.window!!.decorView.withText("订单支付") != null } })
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_submit).performClick()
        assertTrue(AppTest.waitUntil { page.find<View>(R.id.ll_buy_success).isShown })
        assertEquals(user.getAsJsonObject("apply_data").get("invite_code").asString, page.find<TextView>(R.id.tv_invite_code).text.toString())
    }

    /** B13 once the window to buy a code passes while the page is open: its countdown goes; its renewal, paid, opens the window again and hands out no code. */
    @Test
    fun b13AnExpiredWindowOffersItsRenewal() {
        var activity = applied("13900000221", "3") { user.getAsJsonObject("apply_data").addProperty("expire_timestamp", System.currentTimeMillis() / 1000 + 15) }
        var page = activity.waitTop<InviteCodePayFragment>()
        assertTrue(page.find<View>(R.id.tv_expire_date).isShown)
        assertTrue(AppTest.waitUntil(25000) { page.find<TextView>(R.id.tv_apply_status).text.toString() == "资格已失效" })
        assertFalse(page.find<View>(R.id.tv_expire_date).isShown)
        val order = buy(page, R.id.btn_buy_expire)
        assertEquals("2", order.get("business_id").asString)
        StubServer.markPaid(order.get("order_no").asString)
        assertFalse(user.getAsJsonObject("apply_data").has("invite_code"))
        // the stored login's refresh reads the window open again
        RxBus.getDefault().unregister(activity)
        activity = startLogin(stored = true)
        page = activity.waitTop<InviteCodePayFragment>()
        assertEquals("通过审核", page.find<TextView>(R.id.tv_apply_status).text.toString())
    }

    @Test
    fun b14GrantedApplicationSubmitsItsCode() {
        val activity = applied("13900000206", "1")
        activity.waitTop<ApplySuccessFragment>()
        assertEquals("占位：邀请码已发放，完善资料即可使用", dialogMessage("恭喜通过审核"))
        confirmDialog()
        activity.waitTop<SelectBirthdayFragment>()
        assertEquals(user.getAsJsonObject("apply_data").get("invite_code").asString, user.get("used_invite_code").asString)
    }

    @Test
    fun b15BirthdayIsSaved() {
        val activity = onboard("13900000207", 3)
        activity.waitTop<SelectBirthdayFragment>().find<Button>(R.id.btn_submit).performClick()
        activity.waitTop<SelectBodyFragment>()
        assertTrue(user.get("birth").asString.isNotEmpty())
    }

    @Test
    fun b16BodyIsSaved() {
        val activity = onboard("13900000208", 4)
        activity.waitTop<SelectBodyFragment>().find<Button>(R.id.btn_submit).performClick()
        activity.waitTop<SelectStyleFragment>()
        assertTrue(user.get("height").asInt > 0 && user.get("weight").asInt > 0)
    }

    @Test
    fun b17StyleIsSaved() {
        val activity = onboard("13900000209", 5)
        val page = activity.waitTop<SelectStyleFragment>()
        page.find<RecyclerView>(R.id.rv_style_list).clickItem(0)
        page.find<Button>(R.id.btn_submit).performClick()
        activity.waitTop<SelectRangeFragment>()
        assertTrue(user.get("style_id").asInt > 0)
    }

    @Test
    fun b18ActiveCitiesAreSaved() {
        val activity = onboard("13900000210", 6)
        val page = activity.waitTop<SelectRangeFragment>()
        page.find<RecyclerView>(R.id.rv_province_list).clickItem(0)
        page.find<RecyclerView>(R.id.rv_city_list).clickItem(0)
        page.find<TextView>(R.id.tv_right_title).performClick()
        activity.waitTop<SelectJobFragment>()
        assertTrue(user.get("range_city_ids").asString.isNotEmpty())
    }

    @Test
    fun b19JobIsSaved() {
        val activity = onboard("13900000211", 7)
        val page = activity.waitTop<SelectJobFragment>()
        page.find<RecyclerView>(R.id.rv_job_small).clickItem(0)
        page.find<TextView>(R.id.tv_right_title2).performClick()
        activity.waitTop<SelectLabelFragment>()
        assertTrue(user.get("job_id").asInt > 0)
    }

    /** A woman's job with sub-jobs opens their grid; after back, the same grid pick can be submitted again. */
    @Test
    fun b19GridPickAfterBackIsSaved() {
        jobWithGrid()
        val activity = onboard("13900000224", 7, sex = 2)
        val page = activity.waitTop<SelectJobFragment>()
        page.find<RecyclerView>(R.id.rv_job_small).clickItem(1)
        page.find<TextView>(R.id.tv_right_title).performClick()
        page.find<RecyclerView>(R.id.rv_job_list).clickItem(0)
        activity.onBackPressed()
        assertTrue(AppTest.waitUntil { !page.find<View>(R.id.ll_select_job2).isShown && !page.find<Button>(R.id.btn_submit).isEnabled })
        page.find<TextView>(R.id.tv_right_title).performClick()
        page.find<RecyclerView>(R.id.rv_job_list).clickItem(0)
        assertTrue(page.find<Button>(R.id.btn_submit).isEnabled)
        page.find<Button>(R.id.btn_submit).performClick()
        activity.waitTop<SelectLabelFragment>()
        assertEquals(121, user.get("job_id").asInt)
    }

    @Test
    fun b20LabelsAreSaved() {
        val activity = onboard("13900000212", 8)
        val page = activity.waitTop<SelectLabelFragment>()
        val labels = page.find<ViewGroup>(R.id.fl_user_label)
        assertTrue(AppTest.waitUntil { labels.childCount > 0 })
        labels.getChildAt(0).performClick()
        page.find<TextView>(R.id.tv_right_title).performClick()
        activity.waitTop<NameWechatFragment>()
        assertEquals(1, user.getAsJsonArray("label_ids").size())
    }

    @Test
    fun b20NameAndWechatAreSaved() {
        val activity = onboard("13900000213", 9)
        val page = activity.waitTop<NameWechatFragment>()
        page.find<EditText>(R.id.et_user_name).setText("新人213")
        page.find<EditText>(R.id.et_user_wechat).setText("wx213")
        AppTest.idle(300)
        page.find<Button>(R.id.btn_submit).performClick()
        activity.waitTop<UploadAvatarFragment>()
        assertEquals("新人213", user.get("nickname").asString)
        assertEquals("wx213", user.get("wechat").asString)
    }

    @Test
    fun b20ManMaySkipTheAvatar() {
        val activity = onboard("13900000214", 10)
        val page = activity.waitTop<UploadAvatarFragment>()
        page.view!!.withText("跳过")!!.performClick()
        activity.waitTop<UploadAlbumFragment>()
        assertTrue(!user.has("headimg"))
    }

    @Test
    fun b20AvatarIsCroppedAndUploaded() {
        val activity = onboard("13900000219", 10)
        val page = activity.waitTop<UploadAvatarFragment>()
        val photo = File(activity.cacheDir, "photo.jpg").apply { outputStream().use { image(it) } }
        page.onActivityResult(3, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("select_result",
                arrayListOf(Album(photo.path, photo.name, System.currentTimeMillis(), 0, 1))))
        val cropped = File(activity.cacheDir, "cropped.jpg").apply { outputStream().use { image(it) } }
        page.onActivityResult(69, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped)))
        // hidden, as the profile's avatar edit hides it
        page.find<View>(R.id.tv_avatar_hide).performClick()
        Own.dialogClick("确认隐藏")
        page.find<Button>(R.id.btn_submit).performClick()
        activity.waitTop<UploadAlbumFragment>()
        val head = user.get("headimg").asString
        assertTrue(head, StubServer.get().objects.keys.any { head.endsWith("/$it") })
        assertEquals(0, user.get("show_headimg").asInt)
    }

    private fun image(out: java.io.OutputStream) =
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.JPEG, 90, out)

    @Test
    fun b20AlbumIsSubmitted() {
        val activity = onboard("13900000218", 11)
        val page = activity.waitTop<UploadAlbumFragment>()
        pickMedia(activity, page.find(R.id.rv_album_add))
        assertTrue(AppTest.waitUntil(10000) { page.find<RecyclerView>(R.id.rv_album_add).adapter!!.itemCount == 2 })
        page.find<Button>(R.id.btn_submit).performClick()
        activity.waitTop<SelectSizeFragment>()
        val key = com.google.gson.JsonParser.parseString(user.get("album_source").asString).asJsonArray[0].asJsonObject["source_url"].asString
        assertTrue(StubServer.get().objects[key]!!.isNotEmpty())
    }

    @Test
    fun b20SizesFinishTheProfile() {
        val activity = onboard("13900000215", 12)
        activity.waitTop<SelectSizeFragment>().find<Button>(R.id.btn_submit).performClick()
        assertTrue(AppTest.waitUntil { activity.isFinishing })
        assertTrue(activity.startedMain())
        assertEquals(37, user.get("shoe_size").asInt)
        assertEquals(-1, user.get("next_step").asInt)
    }

    @Test
    fun unknownInviteCodeIsRefused() {
        val activity = onboard("13900000216", 2)
        val page = activity.waitTop<InviteCodeInputFragment>()
        page.find<EditText>(R.id.et_invite_code).setText("NOSUCH")
        page.find<Button>(R.id.btn_submit).performClick()
        assertTrue(AppTest.waitUntil { AppTest.toast() == "邀请码无效" })
        assertTrue(activity.topFragment is InviteCodeInputFragment)
        assertEquals(2, user.get("next_step").asInt)
    }

    @Test
    fun refusedApplicationLogsOut() {
        val activity = applied("13900000217", "2")
        activity.waitTop<ApplyFailureFragment>()
        assertEquals("占位：很遗憾，您的申请未通过", dialogMessage("未通过审核"))
        confirmDialog()
        activity.waitTop<LoginFragment>()
        assertTrue(!UserPrefs.instance.userIsLogin)
    }
}

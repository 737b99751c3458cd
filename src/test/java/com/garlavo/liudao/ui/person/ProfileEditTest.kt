package com.garlavo.liudao.ui.person

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.R
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.MainActivity
import com.garlavo.liudao.ui.login.OnboardingTest
import com.garlavo.liudao.ui.person.Own.v
import com.google.gson.JsonObject
import com.garlavo.liudao.widget.AutoFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** E6-E16: the edit-profile hub (liudao://profile, from the Mine tab's edit button) and each field it edits. */
@RunWith(RobolectricTestRunner::class)
class ProfileEditTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }
    }

    private lateinit var main: MainActivity

    /** The hub, opened from the Mine tab as the user opens it. */
    private fun hub(user: JsonObject): UserInfoFragment {
        main = Own.main(user)
        val mine = Own.mineTab(main)
        return Own.tap(main, mine.v(R.id.iv_edit_profile))
    }

    private fun shown(hub: UserInfoFragment, id: Int) = hub.v<TextView>(id).text.toString()

    @Test
    fun hubShowsTheOwnProfile() {
        val hub = hub(Own.account("sentence" to "海边的签名"))
        assertEquals("海边的签名", shown(hub, R.id.tv_user_sign))
        assertEquals("程序员", shown(hub, R.id.tv_user_job))
        assertEquals("开朗 旅行", shown(hub, R.id.tv_user_label))
        assertEquals("165cm  48kg", shown(hub, R.id.tv_user_body))
        assertEquals("白皙  37码  B  M码", shown(hub, R.id.tv_user_size))
    }

    @Test
    fun bodyPickerSavesHeightAndWeight() {
        val user = Own.account("height" to 0, "weight" to 0)
        val hub = hub(user)
        hub.v<View>(R.id.fl_set_body).performClick()
        Own.dialogClick("确定")
        assertTrue(AppTest.waitUntil { user.get("height").asInt > 0 })
        assertTrue(AppTest.waitUntil { shown(hub, R.id.tv_user_body) == "${user.get("height").asInt}cm  ${user.get("weight").asInt}kg" })
    }

    @Test
    fun birthdayPickerSavesTheDate() {
        val user = Own.account("birth" to "")
        val hub = hub(user)
        hub.v<View>(R.id.fl_set_birthday).performClick()
        Own.dialogClick("确定")
        assertTrue(AppTest.waitUntil { user.get("birth").asString.isNotEmpty() })
        assertTrue(AppTest.waitUntil { shown(hub, R.id.tv_user_birthday).replace("/", "") == user.get("birth").asString })
    }

    @Test
    fun sizePickerSavesTheSizes() {
        val user = Own.account("skin" to "", "cup_size" to "")
        val hub = hub(user)
        hub.v<View>(R.id.fl_set_size).performClick()
        Own.dialogClick("确定")
        assertTrue(AppTest.waitUntil { user.get("cup_size").asString.isNotEmpty() })
        assertTrue(shown(hub, R.id.tv_user_size).contains(user.get("cup_size").asString))
    }

    @Test
    fun nicknameIsCheckedAndSaved() {
        val user = Own.account()
        val hub = hub(user)
        val edit = Own.tap<EditNameFragment>(main, hub.v(R.id.fl_set_name))
        edit.v<EditText>(R.id.et_user_name).setText("新名字")
        AppTest.idle(800)
        Own.click(edit.v(R.id.title_bar), "保存")
        assertTrue(AppTest.waitUntil { main.topFragment is UserInfoFragment })
        assertEquals("新名字", user.get("nickname").asString)
        assertEquals("新名字", shown(hub, R.id.tv_user_name))
    }

    @Test
    fun wechatIsSavedAfterConfirming() {
        val user = Own.account()
        val hub = hub(user)
        val edit = Own.tap<EditWechatFragment>(main, hub.v(R.id.fl_set_wechat))
        edit.v<EditText>(R.id.et_user_wechat).setText("wx_new_1")
        Own.click(edit.v(R.id.title_bar), "保存")
        Own.dialogClick("确定")
        assertTrue(AppTest.waitUntil { main.topFragment is UserInfoFragment })
        assertEquals("wx_new_1", user.get("wechat").asString)
        assertEquals("wx_new_1", shown(hub, R.id.tv_user_wechat))
    }

    @Test
    fun qqIsSavedAfterConfirming() {
        val user = Own.account()
        val hub = hub(user)
        val edit = Own.tap<EditQQFragment>(main, hub.v(R.id.fl_set_qq))
        edit.v<EditText>(R.id.et_user_qq).setText("123456789")
        Own.click(edit.v(R.id.title_bar), "保存")
        Own.dialogClick("确定")
        assertTrue(AppTest.waitUntil { main.topFragment is UserInfoFragment })
        assertEquals("123456789", user.get("qq_sn").asString)
        assertEquals("123456789", shown(hub, R.id.tv_user_qq))
    }

    @Test
    fun jobIsPickedFromTheIndustry() {
        val user = Own.account("sex" to 1)
        val hub = hub(user)
        val edit = Own.tap<EditJobFragment>(main, hub.v(R.id.fl_set_job))
        Own.item(edit.v<RecyclerView>(R.id.rv_job_big), 1).performClick()
        Own.item(edit.v<RecyclerView>(R.id.rv_job_small), 0).performClick()
        Own.click(edit.v(R.id.title_bar), "保存")
        assertTrue(AppTest.waitUntil { main.topFragment is UserInfoFragment })
        assertEquals(21, user.get("job_id").asInt)
        assertEquals("教师", shown(hub, R.id.tv_user_job))
    }

    /** A woman's sub-job with jobs of its own opens their grid; after back, the same grid pick is saved. */
    @Test
    fun gridPickAfterBackIsSaved() {
        OnboardingTest.jobWithGrid()
        val user = Own.account("sex" to 2)
        val hub = hub(user)
        val edit = Own.tap<EditJobFragment>(main, hub.v(R.id.fl_set_job))
        Own.item(edit.v<RecyclerView>(R.id.rv_job_small), 1).performClick()
        Own.click(edit.v(R.id.title_bar), "下一步")
        Own.item(edit.v<RecyclerView>(R.id.rv_job_list), 0).performClick()
        main.onBackPressed()
        assertTrue(AppTest.waitUntil { !edit.v<View>(R.id.ll_select_job2).isShown && !edit.v<View>(R.id.btn_submit).isEnabled })
        Own.click(edit.v(R.id.title_bar), "下一步")
        Own.item(edit.v<RecyclerView>(R.id.rv_job_list), 0).performClick()
        assertTrue(edit.v<View>(R.id.btn_submit).isEnabled)
        edit.v<View>(R.id.btn_submit).performClick()
        assertTrue(AppTest.waitUntil { main.topFragment is UserInfoFragment })
        assertEquals(121, user.get("job_id").asInt)
    }

    @Test
    fun educationIsPicked() {
        val user = Own.account()
        val hub = hub(user)
        val edit = Own.tap<EditEduFragment>(main, hub.v(R.id.fl_set_education))
        val item = Own.item(edit.v<RecyclerView>(R.id.rv_education_list), 2)
        val degree = AppTest.texts(item).first { it.isNotEmpty() }
        item.performClick()
        Own.click(edit.v(R.id.title_bar), "保存")
        assertTrue(AppTest.waitUntil { main.topFragment is UserInfoFragment })
        assertEquals(degree, user.get("degree").asString)
        assertEquals(degree, shown(hub, R.id.tv_user_edu))
    }

    @Test
    fun activeCitiesArePicked() {
        val user = Own.account()
        val hub = hub(user)
        val edit = Own.tap<EditRangeFragment>(main, hub.v(R.id.fl_set_range))
        Own.item(edit.v<RecyclerView>(R.id.rv_province_list), 0).performClick()
        val city = Own.item(edit.v<RecyclerView>(R.id.rv_city_list), 0)
        val name = AppTest.texts(city).first { it.isNotEmpty() }
        city.performClick()
        Own.click(edit.v(R.id.title_bar), "保存")
        assertTrue(AppTest.waitUntil { main.topFragment is UserInfoFragment })
        assertEquals(1, user.getAsJsonArray("appear_city_ids").size())
        assertEquals(name, shown(hub, R.id.tv_user_range))
    }

    @Test
    fun styleIsPicked() {
        val user = Own.account()
        val hub = hub(user)
        val edit = Own.tap<EditStyleFragment>(main, hub.v(R.id.fl_set_style))
        Own.item(edit.v<RecyclerView>(R.id.rv_style_list), 1).performClick()
        Own.click(edit.v(R.id.title_bar), "保存")
        assertTrue(AppTest.waitUntil { main.topFragment is UserInfoFragment })
        assertEquals(2, user.get("style_id").asInt)
        assertEquals("运动", shown(hub, R.id.tv_user_style))
    }

    @Test
    fun signatureIsSaved() {
        val user = Own.account()
        val hub = hub(user)
        val edit = Own.tap<EditSignFragment>(main, hub.v(R.id.fl_set_sign))
        assertEquals(user.get("sentence").asString, edit.v<EditText>(R.id.et_user_sign).text.toString())
        edit.v<EditText>(R.id.et_user_sign).setText("新的一句话")
        Own.click(edit.v(R.id.title_bar), "保存")
        assertTrue(AppTest.waitUntil { main.topFragment is UserInfoFragment })
        assertEquals("新的一句话", user.get("sentence").asString)
        assertEquals("新的一句话", shown(hub, R.id.tv_user_sign))
    }

    @Test
    fun aboutMeLabelsArePicked() {
        val user = Own.account("sex" to 1, "label_ids" to listOf<Int>())
        val hub = hub(user)
        val edit = Own.tap<EditLabelFragment>(main, hub.v(R.id.fl_set_label))
        val labels = edit.v<AutoFlowLayout<*>>(R.id.fl_user_label)
        assertTrue(AppTest.waitUntil { labels.childCount > 0 })
        labels.getChildAt(1).performClick()
        Own.click(edit.v(R.id.title_bar), "保存")
        assertTrue(AppTest.waitUntil { main.topFragment is UserInfoFragment })
        assertEquals("[2]", user.get("label_ids").toString())
        assertEquals("安静", shown(hub, R.id.tv_user_label))
    }
}

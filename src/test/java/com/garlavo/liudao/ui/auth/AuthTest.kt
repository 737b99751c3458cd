/*
 * Drives the auth centre and its flows against the stub server. These cover the AI face check,
 * video auth, car brand and model proof, the WechatAuthFragment tab, payout binding with a face
 * check, and the face-failure page. A shadow front camera and permissions are set up before
 * sign-in. The face screens are fed a preview frame through the shadow camera, and the captured
 * picture is checked by its JPEG width in the object store. Camera and album pickers are answered
 * through Robolectric's started-activity results. Each test asserts on the server record after the
 * UI reports success through a toast.
 */
package com.garlavo.liudao.ui.auth

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.Camera
import android.media.MediaMetadataRetriever
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.AppTest.find
import com.garlavo.liudao.R
import com.garlavo.liudao.stubserver.StubServer
import com.garlavo.liudao.ui.GLCaptureActivity
import com.garlavo.liudao.ui.chat.ChatTest
import com.garlavo.liudao.ui.login.LoginTest
import com.garlavo.liudao.ui.wallet.BindAlipayFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.renvafen.albums.selector.bean.Album
import com.renvafen.fragmentation.BaseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/** L1-L7: the auth centre and its tabs, face liveness, face collection, video, car and WeChat auth, face failure. */
@RunWith(RobolectricTestRunner::class)
class AuthTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppTest.startServer()
        }

        private fun clickRow(list: RecyclerView, position: Int) {
            // A list that has never been laid out has no view holders, so
            // findViewHolderForAdapterPosition would return null and `!!` would throw. The list is
            // therefore measured and laid out at 1080x1920 first.
            list.measure(0, 0); list.layout(0, 0, 1080, 1920)
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        }

        private fun clickText(root: View, text: String): Boolean {
            // This searches depth-first and stops at the first TextView with exactly this text,
            // because `any` short-circuits. It returns performClick's result, or false if no view
            // matches.
            if (root is TextView && root.text.toString() == text) return root.performClick()
            return root is ViewGroup && (0 until root.childCount).any { clickText(root.getChildAt(it), text) }
        }

        /** The phone's front camera (the host has none), the camera permission granted. */
        fun frontCamera() {
            // Camera id 0 is registered as front-facing so the face screens can open a front
            // camera under the shadow.
            ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        }

        /** The face screen's open camera delivers a preview frame (NV21 at its preview size) as a device does; returns its width. */
        fun showFace(page: android.support.v4.app.Fragment): Int {
            // The camera is read from the fragment's private field `camera` by reflection. The
            // wait covers the time the screen takes to open it.
            val field = page.javaClass.getDeclaredField("camera").apply { isAccessible = true }
            assertTrue(AppTest.waitUntil { field.get(page) != null })
            val camera = field.get(page) as Camera
            val size = camera.parameters.previewSize
            // NV21 takes width*height*3/2 bytes; a 640x480 preview, for example, needs 460800. The
            // bytes repeat 0 to 199 so the frame is not blank.
            shadowOf(camera).invokePreviewCallback(ByteArray(size.width * size.height * 3 / 2) { (it % 200).toByte() })
            // The width is returned so the caller can match it against the uploaded JPEG's width.
            return size.width
        }

        /** The width of the JPEG uploaded to the OSS stand-in under key. */
        fun jpegWidth(key: String): Int = javax.imageio.ImageIO.read(StubServer.get().objects[key]!!.inputStream()).width
    }

    /**
     * Signs in and opens the auth centre the way a user does: the Mine tab, then fl_my_auth. The
     * Mine fragment is looked up only after a short idle, once the tab has created it. The centre
     * is then measured and laid out at 1080x1920 so its tab pages get views before tests read
     * them.
     */
    private fun authCentre(mobile: String = AppTest.USER1, password: String = AppTest.PASSWORD1): Pair<com.garlavo.liudao.ui.MainActivity, MyAuthFragment> {
        val activity = AppTest.signedInMain(mobile, password)
        val main = AppTest.top(activity)!!
        main.find<View>(R.id.btn_container_mine).performClick()
        AppTest.idle(300)
        val mine = main.childFragmentManager.fragments.first { it is com.garlavo.liudao.ui.home.MineFragment }
        mine.find<View>(R.id.fl_my_auth).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is MyAuthFragment })
        val centre = AppTest.top(activity) as MyAuthFragment
        centre.view!!.measure(0, 0); centre.view!!.layout(0, 0, 1080, 1920)
        AppTest.idle(500)
        return activity to centre
    }

    /**
     * The type is reified so that `is T` can be checked at runtime. first throws if no child
     * fragment of that type exists.
     */
    private inline fun <reified T> MyAuthFragment.page(): T = childFragmentManager.fragments.first { it is T } as T

    @Test
    fun mineOpensAuthCentreWithServerState() {
        val (_, centre) = authCentre()
        val real = centre.page<RealAuthFragment>()
        // The avatar status comes from the server, so the test polls until it shows the
        // awaiting-auth text.
        assertTrue(AppTest.waitUntil { real.find<TextView>(R.id.tv_auth_avatar_status).text == "头像待认证" })
        assertEquals("开始认证（AI认证）", real.find<Button>(R.id.btn_ai_auth).text.toString())
    }

    /** L2: the AI check's liveness screen takes the camera's frame as the face, uploads it and puts it on file. */
    @Test
    fun realAuthCollectsTheFaceTheCameraShows() {
        val user = StubServer.get().store.user(10003)
        // User 10003 is given an album entry before signing in, ahead of the isAlbumReady wait
        // below.
        user.add("albums", JsonArray().apply { add(JsonObject().apply { addProperty("source_url", "a/10003.jpg") }) })
        frontCamera()
        // The mobile comes from USER2 with every '2' turned into '3'. The record checked
        // afterwards is user 10003's, so this sign-in must be that user.
        val (activity, centre) = authCentre(AppTest.USER2.replace("2", "3"), "placeholder3")
        val real = centre.page<RealAuthFragment>()
        assertTrue(AppTest.waitUntil { real.viewModel.let { (it as AuthViewModel).isAlbumReady() } })
        real.find<Button>(R.id.btn_ai_auth).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is FaceLivenessFragment })
        val width = showFace(AppTest.top(activity)!!)
        // Both conditions are awaited together: the success toast, and the return to the centre.
        assertTrue(AppTest.waitUntil { AppTest.toast() == "录入成功" && AppTest.top(activity) is MyAuthFragment })
        // Equal widths show that the stored face is the shadow camera's preview frame, not some
        // other image.
        assertEquals(width, jpegWidth(user["face_img"].asString))
        // The view model's state must also reflect has_face 1, not just the server.
        assertEquals(1, (real.viewModel as AuthViewModel).userAuth!!.value!!.has_face)
    }

    /** The camera is the device's: the capture screen answers with a recorded clip, which the host's decoder reads. */
    @Test
    fun aRecordedVideoIsUploadedForReview() {
        val (activity, centre) = authCentre(AppTest.USER2.replace("2", "3"), "placeholder3")
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val real = centre.page<RealAuthFragment>()
        // The video row is tapped only after the view model holds the user's auth state.
        assertTrue(AppTest.waitUntil { (real.viewModel as AuthViewModel).userAuth?.value != null })
        real.find<View>(R.id.fl_video_auth).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is VideoAuthFragment })
        val page = AppTest.top(activity)!!
        page.find<View>(R.id.btn_capture).performClick()
        AppTest.idle(200)
        // The capture button starts GLCaptureActivity for a result, which the test answers in
        // place of the device camera.
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(GLCaptureActivity::class.java.name, capture.intent.component!!.className)
        val clip = java.io.File(activity.cacheDir, "auth-clip.mp4").apply { writeBytes(ByteArray(2048)) }
        // The shadow retriever reports a 12900 ms duration for this path. The page reads the
        // clip's length from it.
        ShadowMediaMetadataRetriever.addMetadata(clip.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "12900")
        // getFrameAtTime() without a time asks for time -1, so the 48x64 bitmap registered there
        // serves as the clip's frame.
        ShadowMediaMetadataRetriever.addFrame(clip.path, -1, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888))
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent().putExtra("output_path", clip.path))
        page.find<View>(R.id.btn_submit).performClick()
        val me = StubServer.get().store.user(10003)
        assertTrue(AppTest.waitUntil { me.has("auth_video") })
        // After a fresh upload the record holds video_auth_status 0 and is_public 1.
        assertEquals(0, me["video_auth_status"].asInt)
        assertEquals(1, me["auth_video"].asJsonObject["is_public"].asInt)
        assertTrue(AppTest.waitUntil { AppTest.toast() == "上传成功" })
        assertTrue(me["auth_video"].asJsonObject["video"].asString.endsWith(".mp4"))
        // back in the centre, the video shows under review
        activity.onBackPressed()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is MyAuthFragment })
        real.find<View>(R.id.fl_video_auth).performClick()
        // `it !== page` needs a new VideoAuthFragment, so the status section checked next comes
        // from reloaded state and not from the old page.
        assertTrue(AppTest.waitUntil { AppTest.top(activity).let { it is VideoAuthFragment && it !== page } })
        assertEquals(View.VISIBLE, AppTest.top(activity)!!.find<View>(R.id.ll_auth_status).visibility)
    }

    /** A passed user's re-shot video: the privacy switch before submitting is the upload's, the approved video's setting stays. */
    @Test
    fun aReshotVideosPrivacySwitchWaitsForTheUpload() {
        // The returned record is read again at the end after the UI acts, so the assertion depends
        // on it being the server's live record.
        val me = com.garlavo.liudao.ui.person.Own.account("video_auth_status" to 1, "show_video" to 1,
                "auth_video" to JsonObject().apply { addProperty("video", "v/passed.mp4"); addProperty("cover", ""); addProperty("is_public", 1) })
        val (activity, centre) = authCentre(me["mobile"].asString, com.garlavo.liudao.ui.person.Own.PASSWORD)
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val real = centre.page<RealAuthFragment>()
        assertTrue(AppTest.waitUntil { (real.viewModel as AuthViewModel).userAuth?.value != null })
        real.find<View>(R.id.fl_video_auth).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is VideoAuthFragment })
        val page = AppTest.top(activity)!!
        // Re-shooting asks for confirmation in a dialog, which must be confirmed before the
        // capture button records again.
        assertTrue(clickText(page.view!!, "重拍"))
        AppTest.idle()
        assertTrue(clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确定"))
        page.find<View>(R.id.btn_capture).performClick()
        AppTest.idle(200)
        val capture = shadowOf(activity).nextStartedActivityForResult
        val clip = java.io.File(activity.cacheDir, "reshot-clip.mp4").apply { writeBytes(ByteArray(2048)) }
        ShadowMediaMetadataRetriever.addMetadata(clip.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000")
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent().putExtra("output_path", clip.path))
        // The privacy switch is toggled before any submit.
        page.find<View>(R.id.fl_video_open).performClick()
        AppTest.idle(1000)
        // The approved video's show_video is still 1 after the toggle and a 1000 ms idle, so the
        // switch has not written to it.
        assertEquals(1, me["show_video"].asInt)
    }

    /** L3 from the bind form (M6) of a user with a face on file: the face check's frame goes up, and the account is bound with it. */
    @Test
    fun payoutIdentityIsBoundWithTheFaceTheCameraShows() {
        // has_face 1 on the record makes the bind form take the face-check path, which the
        // hasFaceLiveData wait below confirms.
        val me = LoginTest.account("13900000351").apply { addProperty("has_face", 1) }
        frontCamera()
        val activity = AppTest.signedInMain("13900000351", "pw13900000351")
        val bind = AppTest.open(activity, "liudao://alipay") as BindAlipayFragment
        assertTrue(AppTest.waitUntil { bind.viewModel.hasFaceLiveData.value == true })
        bind.find<EditText>(R.id.et_alipay_account).setText("13900000351")
        bind.find<EditText>(R.id.et_real_name).setText("李四")
        bind.find<View>(R.id.btn_submit).performClick()
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is FaceDetectFragment })
        val width = showFace(AppTest.top(activity)!!)
        assertTrue(AppTest.waitUntil { AppTest.toast() == "绑定成功" })
        assertEquals("13900000351", me["account"].asString)
        // single requires exactly one object under face/<user_id>/ and throws on zero or several,
        // so the binding uploaded one frame.
        assertEquals(width, jpegWidth(StubServer.get().objects.keys.single { it.startsWith("face/${me["user_id"].asString}/") }))
    }

    @Test
    fun carAuthPicksBrandAndModelAndShowsTheServersCode() {
        val activity = AppTest.signedInMain()
        val brands = AppTest.open(activity, "liudao://car/brand")
        val list = brands.find<RecyclerView>(R.id.rv_car_brand)
        // The stub server's brand list has two entries. The wait ensures the adapter is filled
        // before a row is clicked.
        assertTrue(AppTest.waitUntil { list.adapter?.itemCount == 2 })
        clickRow(list, 0)
        // The dialog option chosen here leads to the model list, not straight to the proof page.
        assertTrue(clickText(ShadowDialog.getLatestDialog().window!!.decorView, "认证具体车型(需传行驶证)"))
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is CarModelFragment })
        val models = AppTest.top(activity)!!.find<RecyclerView>(R.id.rv_car_list)
        assertTrue(AppTest.waitUntil { models.adapter?.itemCount == 2 })
        // The second model row is clicked, and its name is the "Q5" checked on the proof page.
        clickRow(models, 1)
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is CarProofFragment })
        val proof = AppTest.top(activity)!!
        val code = StubServer.get().store.user(10001)
        // The code is issued on the server when the proof page opens. The wait needs it stored and
        // shown with the same text.
        assertTrue(AppTest.waitUntil { code.has("car_auth_code") && proof.find<TextView>(R.id.tv_auth_code).text == code["car_auth_code"].asString })
        assertEquals("Q5", proof.find<TextView>(R.id.tv_car_model).text.toString())
    }

    /** L5 brand-only (方向盘照片认证): the steering-wheel photo alone lets the proof go in for review. */
    @Test
    fun brandOnlyProofNeedsOnlyTheSteeringWheelPhoto() {
        val activity = AppTest.signedInMain(AppTest.USER2, AppTest.PASSWORD2)
        val list = AppTest.open(activity, "liudao://car/brand").find<RecyclerView>(R.id.rv_car_brand)
        assertTrue(AppTest.waitUntil { list.adapter?.itemCount == 2 })
        clickRow(list, 0)
        // The brand-only option skips the model list and opens the proof page directly.
        assertTrue(clickText(ShadowDialog.getLatestDialog().window!!.decorView, "认证品牌(方向盘照片认证)"))
        assertTrue(AppTest.waitUntil { AppTest.top(activity) is CarProofFragment })
        val proof = AppTest.top(activity)!!
        // Storage permissions are granted before the upload tap, ahead of the album picker.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        proof.find<View>(R.id.iv_upload_car_auth).performClick()
        AppTest.idle()
        assertTrue(clickText(ShadowDialog.getLatestDialog().window!!.decorView, "从相册选"))
        val picker = shadowOf(activity).nextStartedActivityForResult
        val photo = java.io.File(activity.cacheDir, "wheel.png")
        photo.outputStream().use { Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("select_result",
                arrayListOf(Album(photo.path, photo.name, System.currentTimeMillis(), 0, 1))))
        val submit = proof.find<Button>(R.id.btn_submit)
        // Submit is enabled only after the picked steering-wheel photo is handled, so the test
        // polls instead of clicking at once.
        assertTrue(AppTest.waitUntil { submit.isEnabled })
        submit.performClick()
        val me = StubServer.get().store.user(10002)
        assertTrue(AppTest.waitUntil { AppTest.toast() == "提交成功" })
        // The proof goes in with car_auth_status 0.
        assertEquals(0, me["car_auth_status"].asInt)
        // The steering_pic key must be among the uploaded objects, so the photo itself reached the
        // object store.
        assertTrue(StubServer.get().objects.containsKey(me["car_proof"].asJsonObject["steering_pic"].asString))
    }

    /** L6: the WeChat tab shows the user's WeChat and saves the public account's QR code to the phone's album. */
    @Test
    fun wechatTabShowsTheUsersWechatAndSavesTheQrCode() {
        val (activity, centre) = authCentre()
        val wechat = centre.page<WechatAuthFragment>()
        // Both the user's account text and the status come from the server, so each is polled.
        assertTrue(AppTest.waitUntil { wechat.find<TextView>(R.id.tv_user_wechat).text == "placeholder_wx1" })
        assertTrue(AppTest.waitUntil { wechat.find<TextView>(R.id.tv_auth_status).text == "已认证" })
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        wechat.find<View>(R.id.iv_auth_wechat).performClick()
        // Success is judged only by the saved toast.
        assertTrue(AppTest.waitUntil { AppTest.toast() == "已保存到手机相册" })
    }

    @Test
    fun faceFailureManualReviewNeedsCapturedFaces() {
        val activity = AppTest.signedInMain()
        // An empty face_image list means the page has no captured faces to send.
        val failure = AppTest.open(activity, "liudao://face/failure", "face_image" to ArrayList<String>())
        failure.find<Button>(R.id.btn_manual_check).performClick()
        // The toast is read without waiting, so the refusal happens during the click itself,
        // before any request.
        assertEquals("未采集到人脸，请重新认证", AppTest.toast())
    }
}

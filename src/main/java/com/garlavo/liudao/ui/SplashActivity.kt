/*
 * Runs the launch screen: it checks the runtime environment, then asks a first-run user to accept
 * the agreement or sends a returning user onward. A returning user goes to the main page,
 * sometimes after a timed ad with a skip label, or through OpenInstall setup to the login page.
 * One Handler carries the ad countdown messages and the delayed page launches, and onDestroy
 * clears it so none of them fire after the activity is gone. OpenInstall wake-up data goes to a
 * nested adapter that writes channel and invite values onto the application instance.
 */
package com.garlavo.liudao.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.fm.openinstall.Configuration
import com.fm.openinstall.OpenInstall
import com.fm.openinstall.listener.AppWakeUpAdapter
import com.fm.openinstall.model.AppData
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.garlavo.liudao.Encrypt
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.model.enums.LoginStepEnum
import com.garlavo.liudao.model.table.SplashAdTable
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.AppAgreementDialog
import com.garlavo.liudao.widget.CommonAlertDialog
import com.renvafen.oaid.OaidHelper
import com.renvafen.utils.RomUtils
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.StatusBarUtil
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AlertDialog
import org.json.JSONException
import org.json.JSONObject

class SplashActivity : Activity() {

    companion object {}

    /**
     * Seconds shown on the skip label; each message 2 lowers it by one, and the page moves on once
     * it reaches 1.
     */
    private var countDown = 3
    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(message: Message?) {
            super.handleMessage(message)
            when (message?.what) {
                1 -> {
                    setVisible(findViewById<TextView>(ViewIds.tv_count_down), true)
                    findViewById<TextView>(ViewIds.tv_count_down).text = "跳过 3"
                    sendEmptyMessageDelayed(2, 1000)
                }
                2 -> {
                    countDown--
                    findViewById<TextView>(ViewIds.tv_count_down).text = "跳过 $countDown"
                    if (countDown == 1) {
                        openMainPage()
                    } else {
                        sendEmptyMessageDelayed(2, 1000)
                    }
                }
            }
        }
    }

    private var wakeUpAdapter: AppWakeUpAdapter? = InviteWakeUpAdapter()

    @SuppressLint("SdCardPath")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // 1. 初始化布局样式
        StatusBarUtil.setTranslucent(this)
        // The skip label's top margin equals the status bar height, so the label is not drawn
        // under the translucent status bar.
        val statusBarHeight = StatusBarUtil.getStatusBarHeight(this)
        (findViewById<TextView>(ViewIds.tv_count_down).layoutParams as FrameLayout.LayoutParams)
                .topMargin = statusBarHeight

        // 2. 检测加密so库是否加载成功
        Encrypt.getHttpSign("sign")

        // APP安全监测
        val cacheDir = cacheDir.path
        // Continues only when the cache directory sits under this package's data path and RomUtils
        // does not report root; otherwise the exit dialog below is the only way out.
        if ((cacheDir.startsWith("/data/user/0/com.garlavo.liudao")
                        || cacheDir.startsWith("/data/data/com.garlavo.liudao"))
                && !RomUtils.isDeviceRooted()
        ) {

            // 3. 第一次运行，需要显示隐私协议弹窗
            val prefs = UserPrefs.instance
            // A null prefs instance counts as not first run and goes to navigateNext.
            if (prefs?.appFirstRun == true) {
                // 按设计稿尺寸适配屏幕
                ScreenAdapter.setDesignSize(this, 750, 1334)
                // 4. 显示隐私协议确认弹窗
                val mAppAgreementDialog = AppAgreementDialog(this).build()
                mAppAgreementDialog.setAgreementText()
                // Accepting clears the first-run flag before OpenInstall setup, so later launches
                // skip this dialog and go through navigateNext; this path leads to the login page
                // whatever the login step.
                mAppAgreementDialog.setPositiveButton(View.OnClickListener {
                    // 4.1 标记APP第一次运行完成，以后不再显示APP协议确认弹窗
                    UserPrefs.instance?.appFirstRun = false
                    // 4.2 初始化并使用OpenInstall
                    initOpenInstall()
                })
                // Declining only shows a notice: nothing here clears the flag or moves on, and the
                // agreement dialog cannot be cancelled, so the user must accept to continue.
                mAppAgreementDialog.setNegativeButton(View.OnClickListener {
                    CommonAlertDialog(this).show2()
                            .setMessage("您需要同意甜心世界用户协议和隐私政策，才能继续使用我们的产品及服务。")
                            .setPositiveButton(getString(R.string.confirm))
                            .setCanceledOnTouchOutside(false).show()
                }).setCanceledOnTouchOutside(false)
                        .setCancelable(false)
                        .show()
            } else {
                // 4. 判断是否直接进入下一个页面，再次打开APP
                navigateNext()
            }
        } else {
            // The only button finishes the activity; neither an outside touch nor back can cancel
            // the dialog.
            AlertDialog(this).create()
                    .setTitle("提示")
                    .setMessage("当前运行环境不安全")
                    .setPositiveButton("退出") { finish() }
                    .setCanceledOnTouchOutside(false)
                    .setCancelable(false)
                    .show()
        }
    }

    /**
     * A returning user with a completed login goes to the main page, seeing the splash ad first
     * when one is cached; any other login step goes through OpenInstall to the login page.
     */
    private fun navigateNext() {
        // 判断用户是否已完成登录流程
        if (LocalDataCache.loginStep == LoginStepEnum.COMPLETE_ALL) {
            // 已登录，有广告时显示广告
            val splashAd = LocalDataCache.getSplashAd()
            if (splashAd == null) {
                openMainPage()
            } else {
                // Waits 600 ms here, and showSplashAd then waits another 600 ms before the
                // countdown starts.
                handler.postDelayed(Runnable {
                    showSplashAd(splashAd)
                }, 600)
            }
        } else {
            // 未登录，初始化并使用OpenInstall
            initOpenInstall()
        }
    }

    private fun showSplashAd(splashAd: SplashAdTable) {
        // Tall screens get img_android_2, all others get img_android.
        val imgUrl = if (ScreenUtils.isTallScreen(this)) {
            splashAd.img_android_2
        } else {
            splashAd.img_android
        }
        UiUtils.loadImageWithPlaceholder(this, findViewById<ImageView>(ViewIds.iv_splash_ad), imgUrl, -1)
        // 点击图片事件
        findViewById<ImageView>(ViewIds.iv_splash_ad).setOnClickListener {
            val jumpUrl = splashAd.jump_url
            // With a null or empty jump URL the tap does nothing and the countdown carries on.
            if (!jumpUrl.isNullOrEmpty()) {
                // Removing the tick stops the countdown from also opening the main page after this
                // launch.
                handler.removeMessages(2)
                startActivity(Intent(this@SplashActivity, MainActivity::class.java)
                        .putExtra("link", jumpUrl))
                finish()
            }
        }
        // 点击跳过事件
        findViewById<TextView>(ViewIds.tv_count_down).setOnClickListener {
            // Removing the tick stops the countdown from calling openMainPage a second time.
            handler.removeMessages(2)
            openMainPage()
        }

        // 开始启动页广告
        handler.sendEmptyMessageDelayed(1, 600)
    }

    /**
     * Each branch initialises OpenInstall, passes this activity's launch intent and the shared
     * adapter to getWakeUp, and then opens the login page. From Android 10 the cached OAID is
     * used, with LocalDataCache.traceId as the fallback when it is null or empty. Below Android
     * 10, READ_PHONE_STATE is requested, and only a grant gets the ad-enabled configuration.
     */
    private fun initOpenInstall() {
        // 回调打开登录页
        val callback = { openLoginPage() }
        // 初始化OpenInstall，如果是Android10以上系统，尝试获取OAID
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            var oaid = OaidHelper.getCachedOaid(this)
            if (oaid.isNullOrEmpty()) {
                oaid = LocalDataCache.traceId
            }
            val configuration = Configuration.Builder()
                    .adEnabled(true)
                    .oaid(oaid)
                    .build()
            OpenInstall.init(LiuDaoApplication.instance, configuration)
            OpenInstall.getWakeUp(intent, wakeUpAdapter)
            // Runs straight after init here, whereas older systems wait for the permission result.
            callback()
        } else {
            val phonePermission = Manifest.permission.READ_PHONE_STATE
            XXPermissions.with(this).permission(phonePermission).request(object : OnPermission {

                override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                    val configuration = Configuration.Builder().adEnabled(true).build()
                    OpenInstall.init(LiuDaoApplication.instance, configuration)
                    OpenInstall.getWakeUp(intent, wakeUpAdapter)
                    callback()
                }

                override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                    // Denied: OpenInstall starts with its default configuration, but navigation
                    // still goes on.
                    OpenInstall.init(LiuDaoApplication.instance)
                    OpenInstall.getWakeUp(intent, wakeUpAdapter)
                    callback()
                }
            })
        }
    }

    private fun openLoginPage() {
        // The login page opens after one second, and finishing keeps the splash off the back
        // stack.
        handler.postDelayed(Runnable {
            // 跳转登录页
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }, 1000)
    }

    private fun openMainPage() {
        // Launches after a 600 ms delay with a fade transition, and finishing removes the splash
        // from the back stack.
        handler.postDelayed(Runnable {
            // 启动MainActivity
            startActivity(Intent(this, MainActivity::class.java))
            overridePendingTransition(R.anim.activity_open_fade_enter, R.anim.activity_open_fade_exit)
            finish()
        }, 600)
    }

    /**
     * Super is not called, so back presses are ignored while the splash is showing.
     */
    override fun onBackPressed() {
        // 启动页屏蔽返回键
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending message and runnable, so no countdown tick or delayed
        // page launch runs after destruction.
        handler.removeCallbacksAndMessages(null)
        wakeUpAdapter = null
    }

    /**
     * A nested class, not an inner one, so it holds no reference to the activity and writes
     * wake-up results straight onto the application instance.
     */
    private class InviteWakeUpAdapter : AppWakeUpAdapter() {
        override fun onWakeUp(appData: AppData?) {
            // 获取渠道数据
            LiuDaoApplication.instance.shareUrl = appData?.channel
            // 获取绑定数据
            val bindString = appData?.data
            // The data is parsed as a JSON object and its invite_code goes into upgradeUrl;
            // malformed JSON is logged and leaves upgradeUrl unchanged.
            if (bindString != null && bindString.isNotEmpty()) {
                try {
                    val bindJson = JSONObject(bindString)
                    val intentStr = bindJson.optString("invite_code")
                    LiuDaoApplication.instance.upgradeUrl = intentStr
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }
}

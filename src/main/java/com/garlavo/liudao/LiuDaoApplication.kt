/*
 * Sets up the app process. In the main process only, it stores the static instance, reads the
 * install channel, starts the SDKs, tracks the foreground activity, asks for gesture verification
 * when MainActivity comes back, and sends RxJava errors to Bugly. The WebView data suffix and
 * IMManager setup run in every process. The location, config, unread and URL fields are plain
 * mutable holders that this file never sets.
 */
package com.garlavo.liudao

import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.ComponentCallbacks2
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.multidex.MultiDexApplication
import android.support.v4.app.Fragment
import android.webkit.WebView
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jpush.android.api.JPushInterface
import com.bumptech.glide.Glide
import com.garlavo.liudao.analytics.StatsTracker
import com.garlavo.liudao.model.entity.AppConfigEntity
import com.garlavo.liudao.model.entity.HelpServiceEntity
import com.garlavo.liudao.model.entity.MsgUnreadEntity
import com.garlavo.liudao.model.entity.PrivilegeInfoEntity
import com.garlavo.liudao.nim.IMManager
import com.garlavo.liudao.router.RouterPathRewriter
import com.garlavo.liudao.ui.MainActivity
import com.renvafen.common.ContextHolder
import com.renvafen.fragmentation.BaseActivity
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.litedao.LiteDao
import com.renvafen.router.RouteCallback
import com.renvafen.router.Router
import com.renvafen.skinloader.SkinManager
import com.renvafen.utils.AppUtil
import com.renvafen.utils.ScreenAdapter
import com.meituan.android.walle.WalleChannelReader
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import java.io.File
import java.lang.ref.WeakReference

class LiuDaoApplication: MultiDexApplication() {
    // 当前定位的城市名
    var cityName: String? = null

    // 当前定位的城市编码（adcode）
    var cityId: String? = null

    // 当前定位的地点名
    var poiName: String? = null

    // 最新的纬度数据
    var lastLatitude: Double? = null
    // 最新的经度数据
    var lastLongitude: Double? = null

    /**
     * Read by WalleChannelReader in onCreate before initSdks runs; when it is null, StatsTracker
     * gets "other" instead.
     */
    var channel: String? = null

    var privilegeInfo: PrivilegeInfoEntity? = null

    var appConfig: AppConfigEntity? = null

    var msgUnread: MsgUnreadEntity? = null

    var helpServices: MutableList<HelpServiceEntity>? = null

    var shareUrl: String? = null

    var upgradeUrl: String? = null

    /**
     * Looked up on first access and cached after that.
     */
    val clipboard: ClipboardManager by lazy {
        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    /**
     * 获取当前活动的主Activity（即已经显示在前台的Activity）
     */
    private var currentActivityRef: WeakReference<Activity>? = null
    /**
     * Held through a WeakReference so a finished activity can still be collected; the getter
     * returns null when nothing was set or the activity is gone. Only the lifecycle callbacks
     * below set it.
     */
    var currentActivity: Activity?
        get() = currentActivityRef?.get()
        private set(activity) {
            currentActivityRef = WeakReference(activity)
        }

    /**
     * Time in epoch milliseconds when MainActivity last paused; 0 means it has not paused yet,
     * which makes lock types 1 and 2 always verify.
     */
    private var lastPauseTime = 0L

    /**
     * Assigned only in the main process; reading it before onCreate, or in another process, throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var instance: LiuDaoApplication
    }

    /**
     * [WebView.setDataDirectorySuffix]
     */
    private fun initWebViewDataSuffix(context: Context) {
        // From Android P, each process that uses WebView needs its own data directory. Any process
        // whose name differs from the package name gets its process name as the suffix. The call
        // must come before WebView is first used in that process, which is why onCreate runs it
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            val processName = context.packageName
            val curProcessName = AppUtil.getProcessName(context)
            if (processName != curProcessName) {
                WebView.setDataDirectorySuffix(curProcessName)
            }
        }
    }

    /**
     * Runs once, in the main process, after channel is read. LiteDao is opened with AppDbModule
     * here, so the database file name uses whatever userId UserPrefs holds at this moment.
     */
    private fun initSdks() {
        LiteDao.initialize(this, AppDbModule())
        Router.getInstance().init(this, false)
        Router.getInstance().setPathReplacer(RouterPathRewriter())

        ContextHolder.init(this)
        initWebViewCache()
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
        JVerificationInterface.init(this)
        JVerificationInterface.setDebugMode(false)
        JPushInterface.setDebugMode(false)
        JPushInterface.init(this)
        StatsTracker.getInstance().init(this, channel ?: "other", false)
        SkinManager.getInstance().init(this)
    }

    /**
     * Exits the process unless the runtime simple class name of the application context is exactly
     * LiuDaoApplication, so any other Application class stops the app.
     */
    private fun ensureMainProcess() {
        val appName = "LiuDaoApplication"
        if (appName != applicationContext.javaClass.simpleName) {
            System.exit(1)
        }
    }

    /**
     * Points the WebView cache library at a WebViewCache folder under cacheDir and passes it the
     * strings json and swf. It also installs a callback that answers true for every URL, then
     * hands the builder to the library's singleton.
     */
    private fun initWebViewCache() {
        val builder = ren.yale.android.cachewebviewlib.e.a(this)
                .ʻ(File(this.cacheDir, "WebViewCache"))
                .ʻ(ren.yale.android.cachewebviewlib.config.a().ʽ("json").ʾ("swf"))
                .ʻ(false)
        builder.ʻ(object : ren.yale.android.cachewebviewlib.d {
            override fun ʻ(url: String?): Boolean {
                return true
            }
        })
        ren.yale.android.cachewebviewlib.f.ʻ().ʻ(builder)
    }

    /**
     * The two calls before the main-process check run in every process of the app.
     */
    override fun onCreate() {
        super.onCreate()
        initWebViewDataSuffix(this)
        IMManager.getInstance().init(this)

        if (AppUtil.isMainProcess(this)) {
            instance = this
            AppUtil.disableXposedHooks()
            ensureMainProcess()
            channel = WalleChannelReader.getChannel(this)

            initSdks()

            // pendingGestureCheck becomes true when MainActivity is created or paused and is
            // cleared on its next resume, so the lock is checked at most once each time
            // MainActivity returns.
            this.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
                private var pendingGestureCheck = false

                override fun onActivityPaused(activity: Activity?) {
                    if (activity is MainActivity) {
                        lastPauseTime = System.currentTimeMillis()
                        pendingGestureCheck = true
                    }
                }

                override fun onActivityResumed(activity: Activity) {
                    if (currentActivity != activity) {
                        currentActivity = activity
                    }

                    if (activity is MainActivity) {
                        // 如勾选了设置密码，需要在此时拉起密码密码界面，
                        if (UserPrefs.instance.gestureOpen == true && pendingGestureCheck) {
                            // 0: 每次都验证; 1: 离开超过1分钟验证; 2: 离开超过3分钟验证
                            var needVerify = false
                            // Example with type 1: a pause 45 s ago gives 45000 <= 60000, so
                            // needVerify stays false; after 70 s it becomes true. A null value or
                            // any value other than 0, 1 or 2 leaves it false.
                            when (UserPrefs.instance.appLockType) {
                                0 -> needVerify = true
                                1 -> needVerify = !(lastPauseTime != 0L
                                        && (System.currentTimeMillis() - lastPauseTime) <= 60 * 1000)
                                2 -> needVerify = !(lastPauseTime != 0L
                                        && (System.currentTimeMillis() - lastPauseTime) <= 3 * 60 * 1000)
                            }

                            if (needVerify) {
                                // If the routed fragment is a BaseFragment, it is pushed onto
                                // MainActivity's stack with 2 passed to start.
                                Router.getInstance().buildRequest("liudao://gesture/verify")
                                        .setCallback(object : RouteCallback {
                                            override fun onRouted(fragment: Fragment) {
                                                if (fragment is BaseFragment) {
                                                    (activity as MainActivity).start(fragment, 2)
                                                }
                                            }
                                        })
                                        .navigate()
                            }
                        }
                        pendingGestureCheck = false
                    }

                    // Every BaseActivity applies the 750 by 1334 design size again each time it
                    // resumes.
                    if (activity is BaseActivity) {
                        ScreenAdapter.setDesignSize(activity, 750, 1334)
                    }
                }

                override fun onActivityStarted(activity: Activity?) {}

                override fun onActivityDestroyed(activity: Activity?) {}

                override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}

                override fun onActivityStopped(activity: Activity?) {
                }

                // A new activity becomes current at once. A new MainActivity is flagged so its
                // first resume runs the lock check; on a cold start lastPauseTime is still 0, so
                // every lock type asks for verification.
                override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
                    currentActivity = activity
                    pendingGestureCheck = activity is MainActivity
                }
            })

            // RxJava errors that cannot be delivered go to Bugly as caught exceptions and never
            // reach the thread's uncaught-exception handler. The cast assumes each value is a
            // Throwable.
            RxJavaPlugins.setErrorHandler(object : Consumer<Any> {
                @Throws(Exception::class)
                override fun accept(e: Any?) {
                    handleError(e as Throwable)
                }

                private fun handleError(e: Throwable) {
                    CrashReport.postCatchedException(e)
                }
            })
        }
    }

    /**
     * Clears Glide's in-memory image cache.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        Glide.get(this).clearMemory()
    }

    /**
     * When the UI is hidden, Glide's whole memory cache is cleared; every level is also passed on
     * to Glide.trimMemory.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)

        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory()
        }
        Glide.get(this).trimMemory(level)
    }
}

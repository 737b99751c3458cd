package com.garlavo.liudao.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.base.AppPatchLoader
import com.garlavo.liudao.base.AppUpdateChecker
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.model.entity.AppConfigEntity
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.ui.main.MainFragment
import com.renvafen.fragmentation.BaseActivity
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.fragmentation.anim.DefaultHorizontalAnimator
import com.renvafen.fragmentation.anim.FragmentAnimator
import com.renvafen.router.RouteCallback
import com.renvafen.router.Router
import com.renvafen.utils.StatusBarUtil
import com.netease.nimlib.sdk.msg.model.IMMessage

class MainActivity : BaseActivity() {


    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }


    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtil.setTranslucent(this)
        mStatusBar = StatusBarUtil.setTranslucent(this, true)

        // Routing runs only on a fresh start; a recreated activity loads no root fragment here.
        if (savedInstanceState == null) {
            // A forwarded-page launch makes the web page the root fragment instead of
            // MainFragment.
            if (intent.getBooleanExtra("forward_page", false)) {
                val url = intent.getStringExtra("url")
                Router.getInstance()
                        .buildBundleRequest("liudao://web")
                        .putString("url", url)
                        .callback(object : RouteCallback {
                            override fun onFound(fragment: Fragment?) {
                                if (fragment is BaseFragment) {
                                    loadRootFragment(R.id.fl_content, fragment)
                                }
                            }
                        })
                        .navigate()

                // Returning here also skips the update check and patch loading at the end of this
                // method.
                return
            }
            loadRootFragment(R.id.fl_content, MainFragment.newInstance())

            // A missing link becomes an empty string, which fails the "http" test and goes to the
            // route-string branch.
            val linkUrl = getLinkFromIntent(intent) ?: ""
            if (linkUrl.startsWith("http")) {
                Router.getInstance()
                        .buildBundleRequest("liudao://web")
                        .putString("url", linkUrl)
                        .callback(object : RouteCallback {
                            override fun onFound(fragment: Fragment?) {
                                if (fragment is BaseFragment) {
                                    // The routed page is shown through post rather than directly,
                                    // after MainFragment has already been loaded as root.
                                    post {
                                        this@MainActivity.showFragment(fragment)
                                    }
                                }
                            }
                        })
                        .navigate()
            } else {
                Router.getInstance()
                        .buildRequest(linkUrl)
                        .callback(object : RouteCallback {
                            override fun onFound(fragment: Fragment?) {
                                if (fragment is BaseFragment) {
                                    post {
                                        this@MainActivity.showFragment(fragment)
                                    }
                                }
                            }
                        })
                        .navigate()
            }
        }
        // The update check and patch loading run on every creation, including recreation from
        // saved state.
        AppUpdateChecker(this).checkUpdate()
        AppPatchLoader(this).loadAppPatch()
    }

    override fun createFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        val appConfigEntity = LiuDaoApplication.instance.appConfig
        outState?.putParcelable("app_config", appConfigEntity)
        val lat = LiuDaoApplication.instance.lastLatitude
        val lon = LiuDaoApplication.instance.lastLongitude
        val poiName = LiuDaoApplication.instance.poiName

        // Latitude is stored under "longitude" and longitude under "latitude". The restore step
        // reads the same keys back, so each value returns to the field it came from. A null
        // coordinate is saved as 0.0 and comes back as 0.0, not null.
        outState?.putDouble("longitude", lat ?: 0.0)
        outState?.putDouble("latitude", lon ?: 0.0)
        outState?.putString("poi_name", poiName)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        val appConfigEntity = savedInstanceState?.getParcelable<AppConfigEntity>("app_config")
        LiuDaoApplication.instance.appConfig = appConfigEntity

        // Each key is read back into the same field it was saved from, which undoes the swapped
        // key names.
        val lat = savedInstanceState?.getDouble("longitude")
        val lon = savedInstanceState?.getDouble("latitude")
        val poiName = savedInstanceState?.getString("poi_name")

        LiuDaoApplication.instance.lastLatitude = lat
        LiuDaoApplication.instance.lastLongitude = lon
        LiuDaoApplication.instance.poiName = poiName
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        val linkUrl = getLinkFromIntent(intent) ?: ""
        // The activity is already running here, so the routed page is handed to PostEventRouter
        // rather than shown directly.
        if (linkUrl.startsWith("http")) {
            Router.getInstance()
                    .buildBundleRequest("liudao://web")
                    .putString("url", linkUrl)
                    .callback(PostEventRouter())
                    .navigate()
        } else {
            Router.getInstance()
                    .buildRequest(linkUrl)
                    .callback(PostEventRouter())
                    .navigate()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears RxBus when the activity is destroyed.
        RxBus.getInstance().clear()
    }

    /**
     * Reads the "link" extra, falling back to the push payload of NIM notification messages.
     */
    private fun getLinkFromIntent(intent: Intent): String? {
        // An explicit "link" extra wins; the notification payload is read only when that extra is
        // absent.
        var linkUrl: String? = intent.getStringExtra("link")
        if (linkUrl == null) {
            val serializable = intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")
            if (serializable is List<*>) {
                // Every IMMessage in the list overwrites linkUrl, so the last one decides the
                // result. If that message has no "link" in its push payload, the result is null
                // even when an earlier message had one.
                for (item in serializable) {
                    if (item is IMMessage) {
                        val pushPayload = item.pushPayload
                        linkUrl = pushPayload?.get("link") as String?
                    }
                }
            }
        }
        return linkUrl
    }

    companion object
}

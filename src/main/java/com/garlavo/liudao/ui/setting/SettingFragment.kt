/*
 * Builds the settings screen: it fills in the phone, password hint, version and cache size, then
 * sends each row tap to another route or to a confirmation dialog. One fragment listens for every
 * row's clicks and picks the action by view id. While the view exists, a bus subscription listens
 * for "user_info_update" events and rewrites the phone line. Measuring and clearing the cache run
 * as RxJava pipelines on the io scheduler, built from stateless function objects, and their
 * results come back on the main thread. A finished clear starts a new size count.
 */
package com.garlavo.liudao.ui.setting

import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import com.bumptech.glide.Glide
import com.garlavo.liudao.R
import com.garlavo.liudao.base.AppUpdateChecker
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.analytics.StatsTracker
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.router.FragmentRouter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.RouteRegister
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.widget.ActionSheet
import com.renvafen.widget.AlertDialog
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_setting.*
import java.io.File

/**
 * The fragment is its own click listener, so all the rows set up in initView end up in the single
 * onClick below.
 */
class SettingFragment : BaseFragment(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.fragment_setting
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The bus subscription is keyed by this fragment. Removing it here keeps the handler that
        // writes to tv_user_phone from running once the view is destroyed.
        RxBus.getDefault().unSubscribe(this)
    }

    /**
     * The title bar's left area pops this fragment. Every other row uses this fragment as its
     * listener.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })
        tv_push_setting.setOnClickListener(this)
        fl_bind_phone.setOnClickListener(this)
        fl_login_password.setOnClickListener(this)
        fl_clean_cache.setOnClickListener(this)
        fl_gesture_pwd.setOnClickListener(this)
        fl_user_agreement.setOnClickListener(this)
        fl_privacy_agreement.setOnClickListener(this)
        tv_my_blacklist.setOnClickListener(this)
        fl_app_version.setOnClickListener(this)
        tv_logout.setOnClickListener(this)
    }

    /**
     * Reads the cached user info once. has_password equal to 1 shows the change-password text, and
     * any other value shows the set-password prompt. The cache count then starts in the
     * background.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        val userTable = LocalDataCache.userInfoTable
        val tvPhone = tv_user_phone
        tvPhone.text = String.format("%1s 仅自己可见", userTable.phone)

        val password = tv_set_password
        password.text = if (userTable.has_password == 1) "修改密码" else "设置后可用密码登录"

        val version = tv_app_version
        version.text = String.format("v%1s", "1.3.7")

        refreshCacheSize()
    }

    /**
     * Page start and end tracking follow the fragment's visibility, so each visible period is
     * reported as a pair.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        StatsTracker.instance.pageStart(this)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        StatsTracker.instance.pageEnd(this)
    }

    class Route : RouteRegister {
        /**
         * Adds this fragment to the supplied map under its URI path. Another registration with the
         * same path would replace this entry.
         */
        override fun registerRoute(stack: MutableMap<String, RouteMeta>) {
            val routeMeta = RouteMeta.of(RouteType.FRAGMENT, SettingFragment::class.java, "liudao://setting")
            stack[routeMeta.path] = routeMeta
        }
    }

    override fun registerRxBus() {
        super.registerRxBus()
        // Receives every String posted to the bus, but only "user_info_update" is acted on. Any
        // other string falls through the when and is ignored.
        RxBus.getDefault().addSubscription(this, RxBus.getDefault().toObservable(String::class.java)
                .ioToMainThread().subscribeWith(object : RxBusObserver<String>(){
                    override fun onEvent(t: String) {
                        when (t) {
                            "user_info_update" -> {
                                // 当用户信息更新时，更新本地UI
                                val userTable = LocalDataCache.userInfoTable
                                val tvPhone = tv_user_phone
                                tvPhone.text = String.format("%1s 仅自己可见", userTable.phone)
                            }
                        }
                    }
                }))
    }

    /**
     * Views whose id is not listed below fall through without any action.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_push_setting -> {
                // 消息推送设置
                Router.instance.buildRequest("liudao://setting/push").routeWith(FragmentRouter(this)).navigate()
            }

            R.id.fl_bind_phone -> {
                // 绑定手机号
                val sheet = ActionSheet(context).builder()
                // The sheet has a single item. Choosing it opens the bind-phone route with
                // business_type set to 1.
                sheet.setTitle("修改后可使用新号码登录当前" + getString(R.string.app_name) + "账号")
                        .addSheetItem("修改手机号", "#E32E2B", object : ActionSheet.ActionSheetListener {
                            override fun onClick(which: Int) {
                                Router.instance.buildBundleRequest("liudao://bind/phone")
                                        .putInt("business_type", 1)
                                        .routeWith(FragmentRouter(this@SettingFragment))
                                        .navigate()
                            }
                        }).setCancelable(true).show()
            }

            R.id.fl_login_password -> {
                // 登录密码
                Router.instance.buildRequest("liudao://password/change").routeWith(FragmentRouter(this)).navigate()
            }

            R.id.fl_clean_cache -> {
                // 清除缓存
                val dialog = AlertDialog(context).builder()
                // Cache clearing waits for this dialog: only the confirm button runs
                // clearCacheClick.
                dialog.setTitle("提示").setMsg("是否确认清除缓存")
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.confirm), clearCacheClick)
                        .show()
            }

            R.id.fl_gesture_pwd -> {
                // 手势密码
                Router.instance.buildRequest("liudao://gesture/password")
                        .routeWith(FragmentRouter(this)).navigate()
            }

            R.id.fl_user_agreement -> {
                // 用户协议
                Router.instance.buildBundleRequest("liudao://web")
                        .putString("url", "https://web.example/app/#/article/page?id=13")
                        .routeWith(FragmentRouter(this)).navigate()
            }

            R.id.fl_privacy_agreement -> {
                // 隐私政策
                Router.instance.buildBundleRequest("liudao://web")
                        .putString("url", "https://web.example/app/#/article/page?id=12")
                        .routeWith(FragmentRouter(this)).navigate()
            }

            R.id.tv_my_blacklist -> {
                // 我的黑名单
                Router.instance.buildRequest("liudao://blacklist").routeWith(FragmentRouter(this)).navigate()
            }

            R.id.fl_app_version -> {
                // 检查更新
                AppUpdateChecker(activity).checkUpdate(true)
            }

            R.id.tv_logout -> {
                // 退出登录
                val dialog = AlertDialog(context).builder()
                // Logging out also needs confirmation. The confirm button runs logoutClick.
                dialog.setTitle("提示").setMsg("是否确认退出登录")
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.confirm), logoutClick)
                        .show()
            }
        }
    }

    /**
     * On logout this fragment only posts the "user_logout" string. Any further reaction depends on
     * whoever subscribes to that string on the bus.
     */
    private val logoutClick = View.OnClickListener {
        // 发送退出登录的通知
        RxBus.getDefault().post("user_logout")
    }

    /**
     * Wraps clearCache so it can be passed as the dialog's confirm listener.
     */
    private val clearCacheClick = View.OnClickListener {
        clearCache()
    }

    /**
     * 刷新缓存的提示
     */
    private fun refreshCacheSize() {
        val cacheSizeView = tv_cache_size
        // This placeholder stays on screen until the pipeline below delivers a total.
        cacheSizeView.text = "计算中..."

        val cacheDirPath = context.cacheDir.path
        // Takes the cache dir's direct entries and emits each one. A directory is replaced by its
        // own direct children, while a plain file passes through. Each emitted file is mapped to
        // its length, and the lengths are summed from 0. Example: a.bin of 100 bytes plus a dir
        // img holding x of 200 and y of 300 emits a, x and y, giving 0+100+200+300 = 600.
        Flowable.just(File(cacheDirPath))
                .map(CacheSizeLister)
                .flatMap(CacheSizeFlattener)
                .flatMap(CacheSizeExpander)
                .map(CacheFileSizeMapper)
                .reduce(0L, CacheSizeSummer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { size ->
                    // 显示缓存的大小
                    val sizeText = Formatter.formatFileSize(context, size)
                    // The safe call skips the update when the synthetic view lookup yields null.
                    tv_cache_size?.text = sizeText
                })
    }

    /**
     * 清除缓存的函数
     */
    private fun clearCache() {
        // The loading indicator stays up until either the success consumer or the error consumer
        // below dismisses it.
        activity.showLoading()

        val cacheDirPath = context.cacheDir.path
        // Walks the same entries as the size count, deleting each emitted file. last(false) passes
        // on the final delete result, or false if nothing was emitted. The consumer ignores that
        // value.
        Flowable.just(File(cacheDirPath))
                .map(CacheDeleteLister)
                .flatMap(CacheDeleteFlattener)
                .flatMap(CacheDeleteExpander)
                .map(CacheFileDeleter)
                .last(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    activity.dismissLoading()
                    // This runs on the main thread because of observeOn. It drops Glide's
                    // in-memory cache as well as the deleted files on disk.
                    Glide.get(context).clearMemory()
                    // Recounts so the row shows the size left after deletion.
                    refreshCacheSize()
                }, Consumer<Throwable> {
                    // On error the loading indicator is dismissed, and no recount happens.
                    activity.dismissLoading()
                })
    }

    /**
     * 生成清除缓存的数据
     */
    object CacheDeleteLister : Function<File, Array<File>> {
        /**
         * Returns the direct entries of the cache dir passed in from clearCache.
         */
        override fun apply(t: File): Array<File> {
            return t.listFiles()
        }

    }

    object CacheDeleteFlattener : Function<Array<File>, Flowable<File>> {
        /**
         * The spread emits each array element as its own item for the next flatMap.
         */
        override fun apply(t: Array<File>): Flowable<File> {
            return Flowable.fromArray(*t)
        }
    }

    object CacheDeleteExpander : Function<File, Flowable<File>> {
        override fun apply(t: File): Flowable<File> {
            // Expands only one level. A child that is itself a directory is emitted as a single
            // File, not walked further.
            if (t.isDirectory) {
                // If listFiles returns null, the elvis falls back to an empty array, so that
                // directory emits nothing.
                return Flowable.fromArray(*(t.listFiles() ?: emptyArray<File>()))
            }
            return Flowable.just(t)
        }
    }

    object CacheFileDeleter : Function<File, Boolean> {
        override fun apply(t: File): Boolean {
            // File.delete reports failure as false rather than throwing, so failures do not reach
            // the error consumer.
            return t.delete()
        }
    }

    /**
     * 计算缓存的大小
     */
    object CacheSizeLister : Function<File, Array<File>> {
        /**
         * This is the size-count counterpart of CacheDeleteLister and reads the same cache dir
         * entries.
         */
        override fun apply(t: File): Array<File> {
            return t.listFiles()
        }
    }

    object CacheSizeFlattener : Function<Array<File>, Flowable<File>> {
        override fun apply(t: Array<File>): Flowable<File> {
            return Flowable.fromArray(*t)
        }
    }

    object CacheSizeExpander : Function<File, Flowable<File>> {
        /**
         * Expands directories in the same way as CacheDeleteExpander, so both pipelines see the
         * same set of files.
         */
        override fun apply(t: File): Flowable<File> {
            if (t.isDirectory) {
                return Flowable.fromArray(*(t.listFiles() ?: emptyArray<File>()))
            }
            return Flowable.just(t)
        }
    }

    object CacheFileSizeMapper : Function<File, Long> {
        override fun apply(f: File): Long {
            // File.length returns 0 for a file that no longer exists, so files removed while the
            // count runs add nothing.
            return f.length()
        }
    }

    object CacheSizeSummer : BiFunction<Long, Long, Long> {
        override fun apply(t1: Long, t2: Long): Long {
            // t1 is the running total, starting from the 0L seed, and t2 is the next file's
            // length.
            return t1 + t2
        }
    }
}

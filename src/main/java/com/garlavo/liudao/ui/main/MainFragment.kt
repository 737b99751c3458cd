/*
 * Hosts the app's main screen: four tab pages stacked in one container, a bottom tab bar,
 * back-press handling and several app-wide listeners. The tabs are created or found again in
 * onLazyInitView, and only then does setupViews wire clicks, the touch gesture, the privilege
 * broadcast and screenshot detection. setupViews also starts the view-model loads whose LiveData
 * initView observes. currentTabIndex is the one shared state: selectTab, currentTab and the
 * screenshot handling all read it, and onSaveInstanceState keeps it across recreation. RxBus
 * events from other screens drive fragment launches, unread counts, logout and showing the tab
 * bar; they are unregistered in onDestroyView.
 */
package com.garlavo.liudao.ui.main

import android.arch.lifecycle.Observer
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import cn.jpush.android.api.JPushInterface

import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.event.FragmentLauncher
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.base.RxScreenshotDetector
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.model.entity.ScreenshotBackEntity
import com.garlavo.liudao.model.entity.TeamSettingEntity
import com.garlavo.liudao.model.enums.AttributeEnum
import com.garlavo.liudao.nim.IMManager
import com.garlavo.liudao.nim.NimPrefs
import com.garlavo.liudao.nim.NimRuntime
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.ui.LoginActivity
import com.garlavo.liudao.ui.album.AlbumSelectionCallback
import com.garlavo.liudao.ui.home.DiscoverFragment
import com.garlavo.liudao.ui.home.HomeFragment
import com.garlavo.liudao.ui.home.MineFragment
import com.garlavo.liudao.ui.home.MsgFragment
import com.garlavo.liudao.widget.CommonAlertDialog
import com.garlavo.liudao.widget.GiftAmountDialog
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.litedao.LiteDao
import com.renvafen.router.Router
import com.renvafen.utils.AppUtil
import com.renvafen.utils.LogHelper
import com.renvafen.utils.UiUtils
import com.netease.nimlib.sdk.NIMSDK

import kotlinx.android.synthetic.main.fragment_main.*

class MainFragment: LifecycleFragment<MainViewModel>(), View.OnClickListener {
    // The arguments bundle is empty; it only makes sure the fragment has arguments attached.
    companion object {
        fun newInstance(): MainFragment {
            val args = Bundle()
            val fragment = MainFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // Index into tabFragments and into the children of ll_main_bottom_tab, so it stays within
    // 0..3.
    private var currentTabIndex: Int = 0
    // Time of the last back press that only showed the exit toast; 0 means none yet.
    private var lastBackPressTime: Long = 0

    /**
     * 是否有待验证的手势请求（按下「我的」tab 时 true，松开时 false）
     */
    private var pendingGestureVerify: Boolean = false

    // Set only by showBottomTab; hideBottomTab does not clear it.
    private var bottomTabShown = false

    // Slots 0..3 hold Home, Discover, Msg and Mine, in the same order as the bottom tab children.
    private val tabFragments = arrayOfNulls<BaseFragment>(4)

    // Runs the delayed gesture-verify check on the main thread.
    private val handler = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int {
        return R.layout.fragment_main
    }

    // On a fresh start this builds the four tabs; after recreation it reuses the instances the
    // fragment manager kept, so no tab is created twice.
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            tabFragments[0] = HomeFragment.newInstance()
            tabFragments[1] = DiscoverFragment.newInstance()
            tabFragments[2] = MsgFragment.newInstance()
            tabFragments[3] = MineFragment.newInstance()

            // The 0 picks tabFragments[0] (Home) as the visible root; the other three are added
            // but stay hidden until switchFragment.
            loadRootFragments(R.id.fragment_container, 0, tabFragments[0], tabFragments[1],
                    tabFragments[2], tabFragments[3])
        } else {
            LogHelper.info("从系统恢复..................")
            // Reads the key written in onSaveInstanceState; a missing key gives 0, the Home tab.
            currentTabIndex = savedInstanceState.getInt("currentTabIndex")
            tabFragments[0] = findFragment(HomeFragment::class.java)
            tabFragments[1] = findFragment(DiscoverFragment::class.java)
            tabFragments[2] = findFragment(MsgFragment::class.java)
            tabFragments[3] = findFragment(MineFragment::class.java)
        }

        // Runs only after tabFragments is filled, because setupViews and the later tab switches
        // index into it.
        setupViews()
    }

    private fun setupViews() {
        // The bar starts hidden only when Home is current; a restored index such as 2 leaves it
        // visible, but bottomTabShown stays false.
        if (currentTabIndex == 0) {
            hideBottomTab()
        }

        // Marks the tab for currentTabIndex, which is 0 on a fresh start or the restored value
        // otherwise.
        ll_main_bottom_tab.getChildAt(currentTabIndex).isSelected = true
        btn_container_index.setOnClickListener(this)
        btn_container_discover.setOnClickListener(this)
        btn_container_msg.setOnClickListener(this)
        btn_container_mine.setOnClickListener(this)

        // Each result arrives through the LiveData observed in initView, or through the view
        // model's own handling.
        viewModel.loadAppConfig()
        viewModel.loadPrivilegeInfo()
        viewModel.autoLoginNim()
        viewModel.loadSplashAd()
        viewModel.loadCustomerServiceList()
        viewModel.loadMsgUnread()

        // 长按「我的」tab 弹出二级密码（手势密码）
        // 按住 2s 后才弹出，提前松开则取消待验证
        btn_container_mine.setOnTouchListener { _, event ->
            val gestureOpen = UserPrefs.instance?.gestureOpen ?: false
            val lockType = UserPrefs.instance?.appLockType
            // The gesture path runs only when both prefs match; otherwise every touch falls
            // straight through to the click listener.
            if (gestureOpen && lockType == 3) {
                when (event.action) {
                    android.view.MotionEvent.ACTION_DOWN -> {
                        pendingGestureVerify = true
                        // Each ACTION_DOWN posts its own check. Releasing before 2000 ms clears
                        // the flag, so the check finds false and does nothing.
                        handler.postDelayed({
                            if (pendingGestureVerify) {
                                Router.getInstance()
                                    .buildRequest("liudao://gesture/verify")
                                    .setCallback(FragmentRouter(this))
                                    .navigate()
                                // Cleared after navigating so a second callback that is still
                                // pending cannot open the verify page again.
                                pendingGestureVerify = false
                            }
                        }, 2000)
                    }
                    android.view.MotionEvent.ACTION_UP,
                    android.view.MotionEvent.ACTION_CANCEL -> {
                        pendingGestureVerify = false
                    }
                }
            }
            // Because the touch is not consumed, a normal tap still reaches onClick and calls
            // selectTab(3).
            false // 不拦截，让消费逻辑正常处理
        }

        // The alarm and the receiver use the same action string, so each alarm broadcast reaches
        // UpdatePrivilegeReceiver and reloads privilege info.
        viewModel.scheduleAlarm(context, "com.garlavo.liudao.update_privilege")
        context.registerReceiver(updatePrivilegeReceiver,
                IntentFilter("com.garlavo.liudao.update_privilege"))


        // Each detected screenshot emits a key on the main thread; the subscription is added to
        // the fragment's disposables.
        val disposable = RxScreenshotDetector.start(mActivity)
                .ioToMainThread()
                .subscribeWith(object : RxBusObserver<String>() {
                    override fun onNext(key: String) {
                        // Screenshots taken while the app is in the background are ignored.
                        if (AppUtil.isAppInBackground(context)) {
                            return
                        }
                        // Sends 1 when the current tab implements AlbumSelectionCallback and
                        // reports selected items; any other tab, or an empty selection, sends 0.
                        val flag = if ((currentTab() as? AlbumSelectionCallback)?.hasItems() ?: false) 1 else 0
                        viewModel.uploadScreenshot(flag)
                    }
                })
        addDisposable(disposable)

        // 特殊用户，修改tab名称
        if (AttributeEnum.getEnumType(LocalDataCache.userInfoTable.attribute) == AttributeEnum.ATTRIBUTE_SPECIAL) {
            btn_container_index.setTitle("沙滩")
            btn_container_discover.setTitle("广场")
        }
    }

    // Shows the bar and line. It may queue the team-setting dialog, which needs team_setting_pop
    // == 1 in the app config and firstTeamP2pSetting still true.
    private fun showBottomTab() {
        setVisible(dl_bottom_line, true)
        setVisible(ll_main_bottom_tab, true)
        val teamP2pSetting = UserPrefs.instance?.firstTeamP2pSetting
        val display = LiuDaoApplication.instance.appConfig?.display
        if (display?.team_setting_pop == 1
                && teamP2pSetting == true) {
            viewModel.loadTeamSetting()
        }
        // Lets selectTab skip showBottomTab on later returns to Home, so the team-setting load is
        // not repeated from there.
        bottomTabShown = true
    }

    // Hides only the views; bottomTabShown keeps its value.
    private fun hideBottomTab() {
        setVisible(dl_bottom_line, false)
        setVisible(ll_main_bottom_tab, false)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_container_index -> {
                selectTab(0)
            }
            R.id.btn_container_discover -> {
                selectTab(1)
            }
            R.id.btn_container_msg -> {
                selectTab(2)
            }
            R.id.btn_container_mine -> {
                selectTab(3)
            }
        }
    }

    // Tapping the tab that is already current only posts a list-refresh event, and only for tabs 0
    // and 1. Tabs 2 and 3 do nothing.
    private fun selectTab(index: Int) {
        if (currentTabIndex == index) {
            when (index) {
                0 -> {
                    RxBus.getDefault().post("refresh_sand_list")
                }
                1 -> {
                    RxBus.getDefault().post("refresh_discover_list")
                }
            }
            return
        }

        // Covers a restore onto another tab, where the bar is visible but showBottomTab never ran.
        if (index == 0 && !bottomTabShown) {
            showBottomTab()
        }

        // The new tab is shown and the previous one hidden. Then the selected marks move and
        // currentTabIndex is updated last, because the lines above still need the old index.
        switchFragment(tabFragments[index], tabFragments[currentTabIndex])
        ll_main_bottom_tab.getChildAt(currentTabIndex).isSelected = false
        ll_main_bottom_tab.getChildAt(index).isSelected = true
        currentTabIndex = index
    }

    // Binds the view model's LiveData to this fragment's lifecycle, so the updates stop when the
    // fragment is destroyed.
    override fun initView() {
        viewModel.appConfigLiveData.observe(this, Observer {
            val display = LiuDaoApplication.instance.appConfig?.display
            // Discover stays visible if any one of bubble, ice or team is 1. A missing config or
            // display hides it.
            if (display?.bubble == 1 || display?.ice == 1 || display?.team == 1) {
                setVisible(btn_container_discover, true)
            } else {
                setVisible(btn_container_discover, false)
            }
        })
        viewModel.msgUnreadLiveData.observe(this, Observer {
            // A null entity shows 0 unread.
            btn_container_msg.setUnreadCount(it?.totalUnread ?: 0)
        })

        viewModel.teamSettingLiveData.observe(this, Observer {
            if (it is TeamSettingEntity) {
                // Shown only when loadTeamSetting, called from showBottomTab, delivers a
                // TeamSettingEntity.
                GiftAmountDialog(context).build()
                        .setTitle(it.tittle)
                        .setHint(it.hint)
                        .setPositiveText(it.button_name)
                        .setLabels(it.tags)
                        .setAmount(it.gift_limit)
                        .setListener(object : GiftAmountDialog.GiftAmountListener {
                            override fun onAmountSelected(amount: Int) {
                                viewModel.setOneToOneTeamSettings(amount)
                                UiUtils.showToast(context, "设置成功")
                            }
                        })
                        .setCanceledOnTouchOutside(false)
                        .setOnDismissListener(object : android.content.DialogInterface.OnDismissListener {
                            override fun onDismiss(dialog: android.content.DialogInterface?) {
                                // Any dismissal clears the pref, picking an amount or not, so the
                                // showBottomTab check fails from then on.
                                UserPrefs.instance?.firstTeamP2pSetting = false
                            }
                        })
                        .show()
            }
        })

        viewModel.screenshotBackLiveData.observe(this, ScreenshotObserver(this))
    }

    // Shows a warning dialog for each non-empty text the screenshot upload returns; a null entity
    // or empty text shows nothing.
    private class ScreenshotObserver(val fragment: MainFragment): Observer<ScreenshotBackEntity> {
        override fun onChanged(t: ScreenshotBackEntity?) {
            if (t != null) {
                val text = t.text
                if (text?.isNotEmpty() == true) {
                    CommonAlertDialog(fragment.context).show2()
                            .setTitle("违规警告")
                            .setMessage(t.text)
                            .setPositiveButton("知道了", AcknowledgeClickListener(t, this))
                            .setCanceledOnTouchOutside(false)
                            .setCancelable(false)
                            .show()
                }
            }
        }

        /**
         * Reads the current tab when tapped, which may differ from the tab current at upload time.
         */
        private class AcknowledgeClickListener(val entity: ScreenshotBackEntity,
                val observer: ScreenshotObserver) : View.OnClickListener {
            override fun onClick(v: View?) {
                val fragment = observer.fragment.currentTab()
                if (fragment is AlbumSelectionCallback) {
                    fragment.clearItems()
                }
                // Only this value posts refresh_dynamic_list; any other value only clears the
                // tab's selection.
                if (entity.read_destroy_num == 2) {
                    RxBus.getDefault().post("refresh_dynamic_list")
                }
            }
        }
    }

    // Forwards every result to all four tabs; each tab must ignore request codes it did not start.
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        tabFragments.forEach {
            it?.onFragmentResult(requestCode, resultCode, data)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written under the key that onLazyInitView reads back after recreation.
        outState.putInt("currentTabIndex", currentTabIndex)
    }

    // Both subscriptions are registered against this fragment, so the single unregister in
    // onDestroyView removes them.
    override fun subscribeEvents() {
        super.subscribeEvents()
        RxBus.getDefault().register(this, RxBus.getDefault().toObservable(FragmentLauncher::class.java)
                .subscribeWith(object : RxBusObserver<FragmentLauncher>() {
                    override fun onNext(event: FragmentLauncher) {
                        val fragment = event.fragment
                        val containerId = event.containerId
                        val requestCode = event.requestCode
                        // Both values -1 means a plain show. A containerId other than -1 wins even
                        // when a requestCode is set. For example, containerId 2 with requestCode 7
                        // starts in mode 2 and drops the request code, and containerId 5 falls to
                        // mode 0.
                        if (containerId == -1 && requestCode == -1) {
                            showFragment(fragment)
                        } else if (containerId != -1) {
                            when (containerId) {
                                1 -> handleFragmentMode(fragment, 1)
                                2 -> handleFragmentMode(fragment, 2)
                                else -> handleFragmentMode(fragment, 0)
                            }
                        } else if (requestCode != -1) {
                            handleFragmentTab(fragment, requestCode)
                        }
                    }
                }))

        // String events are handled on the main thread, which the view updates and
        // LiveData.setValue below require.
        RxBus.getDefault().register(this, RxBus.getDefault().toObservable(String::class.java)
                .ioToMainThread()
                .subscribeWith(object : RxBusObserver<String>() {
                    override fun onNext(action: String) {
                        when (action) {
                            "refresh_msg_unread_count" -> {
                                viewModel.loadMsgUnread()
                            }
                            "vip_open_success" -> {
                                viewModel.loadPrivilegeInfo()
                            }
                            "user_logout" -> {
                                // A repeated logout event is ignored once the flag is false; a
                                // null UserPrefs instance does not stop it.
                                if (UserPrefs.instance?.userIsLogin == false) {
                                    return
                                }
                                // Local session data is cleared first, then the push alias, the IM
                                // observers and the IM login, before the login screen opens.
                                mActivity.pop()
                                UserPrefs.instance?.userIsLogin = false
                                UserPrefs.instance?.clearUserId()
                                UserPrefs.instance?.clearUserToken()
                                UserPrefs.instance?.gestureOpen = false
                                UserPrefs.instance?.clearGesturePassword()
                                LocalDataCache.clear()
                                JPushInterface.deleteAlias(context, 1234)
                                LiteDao.refreshLiteDao()
                                LocalDataCache.clearCookies(context)
                                IMManager.getInstance().registerObservers(false)
                                NIMSDK.getAuthService().logout()
                                NimPrefs.getInstance().clear2()
                                NimRuntime.clearAccount()
                                // LoginActivity is started before this activity finishes, so the
                                // task is not left without a screen.
                                startActivity(Intent(context, LoginActivity::class.java))
                                mActivity.finish()
                            }
                            "receive_new_message" -> {
                                // Updates the existing entity in place and sets it again to notify
                                // observers; if nothing has loaded yet, the event is dropped.
                                val entity = viewModel.msgUnreadLiveData.getValue()
                                entity?.let {
                                    // The total is the IM SDK's unread message count plus the
                                    // entity's notice count.
                                    it.setTotalUnread(NIMSDK.getMsgService().getTotalUnreadCount() + it.getNoticeUnread())
                                    viewModel.msgUnreadLiveData.setValue(it)
                                }
                            }
                            "show_bottom_tab" -> {
                                showBottomTab()
                            }
                        }
                    }
                }))
    }

    // Always consumes the back press. A second press within 2000 ms of the first, e.g. at 1500 ms,
    // finishes the activity; a later one, at 2500 ms, restarts the window with a new toast.
    override fun onBackPressed(): Boolean {
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            // Bus state is cleared before the activity finishes.
            RxBus.getDefault().clear()
            mActivity.finish()
        } else {
            lastBackPressTime = System.currentTimeMillis()
            UiUtils.showToast(context, "再按一次退出程序")
        }
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registerReceiver call in setupViews, which uses this same lazily created
        // instance.
        context.unregisterReceiver(updatePrivilegeReceiver)
        RxBus.getDefault().unregister(this)
    }

    // Reacts only to the privilege-update action; any other action is ignored.
    private inner class UpdatePrivilegeReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.garlavo.liudao.update_privilege" -> {
                    viewModel.loadPrivilegeInfo()
                }
            }
        }
    }

    // Returns null if the slot for the current index was never filled, for example when
    // findFragment found nothing after a restore.
    private fun currentTab(): BaseFragment? = tabFragments[currentTabIndex]

    /** Starts a routed page with the launch mode its router asked for (1 single top, 2 single task). */
    private fun handleFragmentMode(fragment: BaseFragment, launchMode: Int) = start(fragment, launchMode)

    /** Starts a routed page for a result; the tab that asked gets it through onFragmentResult. */
    private fun handleFragmentTab(fragment: BaseFragment, requestCode: Int) = startForResult(fragment, requestCode)

    // Lazy, so setupViews and onDestroyView get the same instance to register and unregister.
    private val updatePrivilegeReceiver by lazy {
        UpdatePrivilegeReceiver()
    }
}

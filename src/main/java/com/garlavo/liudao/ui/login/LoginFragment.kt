/*
 * Drives the login landing screen: it offers one-key phone-number login or code login, depending
 * on whether JVerificationInterface reports verification as enabled. It also fills the agreement
 * line with two clickable links and runs a banner carousel fed by the view model. Every login path
 * ends in loginWithToken, which shows loading and calls viewModel.login with a step number. The
 * LiveData observers then dismiss loading and navigate by LocalDataCache.loginStep, route to phone
 * binding, prompt for code login, or show a toast. Results posted on RxBus as OpenIdInfo or
 * ValueHolder events are subscribed in subscribeEvents and unsubscribed in onDestroyView.
 */
package com.garlavo.liudao.ui.login

import android.arch.lifecycle.Observer
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.VerifyListener

import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.adapter.LoginBannerAdapter
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.event.OpenIdInfo
import com.garlavo.liudao.event.ValueHolder
import com.garlavo.liudao.isVisible
import com.garlavo.liudao.model.entity.LoginBannerEntity
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.ui.LoginActivity
import com.garlavo.liudao.widget.CarouselViewPager
import com.garlavo.liudao.widget.CommonAlertDialog
import com.garlavo.liudao.widget.FixedDurationScroller
import com.garlavo.liudao.widget.IndicatorDotView
import com.garlavo.liudao.widget.textview.PressableSpan
import com.garlavo.liudao.widget.textview.SpanTouchFixTextView
import com.renvafen.router.Router
import com.renvafen.utils.DimenUtil
import com.renvafen.utils.LogHelper
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AlertDialog

/**
 * Views are looked up with requireView() on every access rather than cached, so every member that
 * touches a view needs the fragment's view to exist when it runs.
 */
class LoginFragment : LifecycleFragment<LoginViewModel>(), View.OnClickListener {

    /**
     * Stays null until the first showBanners call, and that null check is how showBanners tells
     * first-time setup apart from a later data refresh.
     */
    private var bannerAdapter: LoginBannerAdapter? = null

    companion object {
        /**
         * The arguments bundle is empty; it is attached only so arguments is non-null for whatever
         * reads it later.
         */
        fun newInstance(): LoginFragment {
            val args = Bundle()
            val fragment = LoginFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Routes all five login entry points to this fragment's onClick, which tells them apart by
     * view id.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        requireView().findViewById<Button>(ViewIds.ViewId.btn_login_type).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_login_qq).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_login_wechat).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_login_code).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_login_pwd).setOnClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // This check decides the screen's mode, and onClick later reads the mode back from the
        // visibility of tv_login_code instead of calling the SDK again.
        if (JVerificationInterface.checkVerifyEnable(mContext)) {
            requireView().findViewById<Button>(ViewIds.ViewId.btn_login_type).text = "本机号码一键登录"
        } else {
            requireView().findViewById<Button>(ViewIds.ViewId.btn_login_type).text = "验证码登录"
            // With one-key login unavailable, the main button already leads to code login, so the
            // code link is hidden and the password link is shown in its place.
            requireView().findViewById<TextView>(ViewIds.ViewId.tv_login_code).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.ViewId.tv_login_pwd).visibility = View.VISIBLE
        }
        // The loaded list comes back through the getBannerList observer registered in
        // initObserver, which calls showBanners.
        viewModel.loadLoginBanners()

        // Span offsets below are computed from the lengths of these same literals, so a change to
        // any piece of the text has to be mirrored in every setSpan range. For example, the prefix
        // is 8 characters and each bracketed title is 6, giving ranges 8..14 and 15..21 in a
        // 21-character string.
        var text = "" +
                "登录即代表您同意" + "" +
                "《用户协议》" + '和' +
                "《隐私政策》"
        val spannableText = SpannableStringBuilder(text)
        val foregroundColorSpan = ForegroundColorSpan(mContext.resources.getColor(R.color.app_agreement_color))
        // Colours the first bracketed title, characters 8 to 14. CharacterStyle.wrap gives each
        // setSpan call its own span object, so the single ForegroundColorSpan can be reused for
        // the second title.
        spannableText.setSpan(
                CharacterStyle.wrap(foregroundColorSpan),
                "登录即代表您同意".length,
                ("登录即代表您同意".length + "《用户协议》".length),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )

        // Draws the link in the agreement colour normally and in the pressed colour while touched.
        // A tap opens the web route with the first document's address, and FragmentRouter makes
        // this fragment the one that performs the navigation.
        val linkSpan1 = object : PressableSpan(
                mContext.resources.getColor(R.color.app_agreement_color),
                mContext.resources.getColor(R.color.view_pressed)
        ) {
            override fun onSpanClick(view: View) {
                Router.getInstance().buildBundleRequest("liudao://web")
                        .withString("url", "https://h.app.example/docs/#/article/page?id=13")
                        .setCallback(FragmentRouter(this@LoginFragment))
                        .navigate()
            }
        }
        // Covers exactly the same 8..14 range as the colour span, so the clickable area and the
        // coloured text line up.
        spannableText.setSpan(
                linkSpan1,
                "登录即代表您同意".length,
                ("登录即代表您同意".length + "《用户协议》".length),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // 定义span
        spannableText.setSpan(
                CharacterStyle.wrap(foregroundColorSpan),
                // 跳过连接词“和”
                ("登录即代表您同意".length + "《用户协议》".length + 1),
                ("登录即代表您同意".length + "《用户协议》".length + 1 +
                        "《隐私政策》".length),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // Same as the first link but opens the second document's address.
        val linkSpan2 = object : PressableSpan(
                mContext.resources.getColor(R.color.app_agreement_color),
                mContext.resources.getColor(R.color.view_pressed)
        ) {
            override fun onSpanClick(view: View) {
                Router.getInstance().buildBundleRequest("liudao://web")
                        .withString("url", "https://h.app.example/docs/#/article/page?id=12")
                        .setCallback(FragmentRouter(this@LoginFragment))
                        .navigate()
            }
        }
        // Uses the 15..21 range, one past the end of the first title, so the single joining
        // character between the titles stays plain and unclickable.
        spannableText.setSpan(
                linkSpan2,
                ("登录即代表您同意".length + "《用户协议》".length + 1),
                ("登录即代表您同意".length + "《用户协议》".length + 1 +
                        "《隐私政策》".length),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // 设置到 TextView 上使之生效
        val textView = requireView().findViewById<SpanTouchFixTextView>(ViewIds.ViewId.tv_app_agreement)
        textView.text = spannableText
        // 让该 TextView 的 span 能响应点击
        textView.fixSpanTouch()
    }

    /**
     * Every observer is tied to this fragment's lifecycle. The three login-result observers
     * dismiss the loading indicator first, because loginWithToken shows it before each request.
     */
    override fun initObserver() {
        // getBannerList may return null, in which case no banner observer is registered and the
        // carousel is never set up.
        viewModel.getBannerList()?.observe(this, Observer {
            showBanners(it)
        })
        viewModel.eventLiveData.observe(this, Observer {
            mActivity.dismissLoading()
            // A completed login is routed by the step cached in LocalDataCache, not by the payload
            // of the event.
            LoginStepNavigator.navigateInFragment(LocalDataCache.loginStep, mActivity, this)
        })
        viewModel.getBindState()?.observe(this, Observer { data ->
            mActivity.dismissLoading()
            // A null payload gives a null type, which falls into the empty else branch, as do
            // types other than 1 and 2.
            when (data?.type) {
                1 -> {
                    // Type 1 forwards the open id and code from the bind state to the
                    // phone-binding route.
                    Router.getInstance().buildBundleRequest("liudao://bind/phone")
                            .withString("open_id", data.openId)
                            .withString("wechat_code", data.code)
                            .setCallback(FragmentRouter(this@LoginFragment))
                            .navigate()
                }
                2 -> {
                    // Type 2 asks for confirmation before routing to code login; cancelling only
                    // closes the dialog.
                    CommonAlertDialog(mContext).show2()
                            .setMessage("检测到您更换设备，需要验证码登录")
                            .setPositiveButton("验证码登录", View.OnClickListener {
                                Router.getInstance().buildRequest("liudao://login/code")
                                        .setCallback(FragmentRouter(this@LoginFragment))
                                        .navigate()
                            })
                            .setNegativeButton(getString(R.string.cancel))
                            .setCancelable(true)
                            .show()
                }
                else -> {
                }
            }
        })
        // Any message from the view model ends the loading state and is shown as a toast as-is.
        viewModel.messageLiveData.observe(this, Observer { data ->
            mActivity.dismissLoading()
            UiUtils.showToast(mContext, data)
        })
    }

    override fun subscribeEvents() {
        super.subscribeEvents()
        // Both subscriptions are registered under this fragment as the key, which lets the single
        // unregister(this) in onDestroyView release them together.
        RxBus.getInstance().register(this, RxBus.getInstance().toObservable(OpenIdInfo::class.java)
                .subscribeWith(object : RxBusObserver<OpenIdInfo>() {
                    override fun onEvent(it: OpenIdInfo) {
                        mActivity.showLoading()
                        // An OpenIdInfo event logs in with only the open id and step 5.
                        loginWithToken(null, it.openId, null, 5)
                    }
                }))

        RxBus.getInstance().register(this, RxBus.getInstance().toObservable(ValueHolder::class.java)
                .subscribeWith(object : RxBusObserver<ValueHolder>() {
                    override fun onEvent(it: ValueHolder) {
                        mActivity.showLoading()
                        // A ValueHolder event passes its value in the accessToken slot with step
                        // 4.
                        loginWithToken(null, null, it.value, 4)
                    }
                }))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the page listener, whose callbacks call requireView() and read the view model.
        requireView().findViewById<CarouselViewPager>(ViewIds.ViewId.vp_login_banner).setOnPageChangeListener(null)
        RxBus.getInstance().unregister(this)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Switches the carousel to lifecycle value 0 while the fragment is hidden;
        // onSupportVisible restores value 1.
        requireView().findViewById<CarouselViewPager>(ViewIds.ViewId.vp_login_banner).setLifeCycle(0)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        requireView().findViewById<CarouselViewPager>(ViewIds.ViewId.vp_login_banner).setLifeCycle(1)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_login
    }

    override fun onClick(v: View) {
        when (v.id) {
            // tv_login_code is visible only when initData found one-key verification enabled, so
            // its visibility selects between the permission request and plain code login.
            R.id.btn_login_type -> {
                val tv = requireView().findViewById<TextView>(ViewIds.ViewId.tv_login_code)
                if (tv.isVisible()) {
                    requestOneKeyPermissions()
                } else {
                    Router.getInstance().buildRequest("liudao://login/code")
                            .setCallback(FragmentRouter(this@LoginFragment))
                            .navigate()
                }
            }
            R.id.tv_login_code -> {
                Router.getInstance().buildRequest("liudao://login/code")
                        .setCallback(FragmentRouter(this@LoginFragment))
                        .navigate()
            }
            R.id.tv_login_pwd -> {
                Router.getInstance().buildRequest("liudao://login/pwd")
                        .setCallback(FragmentRouter(this@LoginFragment))
                        .navigate()
            }
            R.id.tv_login_qq -> {
                // QQ and WeChat login are delegated to the host activity and are ignored if it is
                // not a LoginActivity.
                val activity = mActivity
                if (activity is LoginActivity) {
                    activity.loginQq()
                }
            }
            R.id.tv_login_wechat -> {
                val activity = mActivity
                if (activity is LoginActivity) {
                    activity.loginWechat()
                }
            }
        }
    }

    /**
     * loginToken, openId and accessToken are all nullable because each caller supplies only the
     * one its step needs; the other three login parameters are always null here.
     */
    private fun loginWithToken(loginToken: String?, openId: String?, accessToken: String?, step: Int) {
        mActivity.showLoading()
        viewModel.login(loginToken, null, null, null, openId, accessToken, step)
    }

    /**
     * Requests the storage group and READ_PHONE_STATE together. The granted callback starts
     * one-key login, and the denied callback explains why the permission is needed and offers a
     * shortcut to the app's permission settings.
     */
    private fun requestOneKeyPermissions() {
        XXPermissions.with(mActivity)
                .permission(Permission.Group.STORAGE)
                .permission("android.permission.READ_PHONE_STATE")
                .request(object : OnPermission {
                    override fun hasPermission(granted: MutableList<String>, all: Boolean) {
                        startOneKeyLogin()
                    }

                    override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                        AlertDialog(mContext).create()
                                .setTitle("温馨提示")
                                .setMessage("此功能需要读取手机状态，请准允我们使用此项权限。可在-设置-应用-" + getString(R.string.app_name) + "-权限进行开启!")
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton("带我去设置", View.OnClickListener {
                                    XXPermissions.gotoPermissionSettings(mContext)
                                }).show()
                    }

                })

    }

    /**
     * The SDK's custom UI is set right before every loginAuth call, so both configs are rebuilt
     * from the current screen width each time.
     */
    private fun startOneKeyLogin() {
        mActivity.showLoading()
        val fullScreenUiConfig = buildFullScreenUiConfig()
        val dialogUiConfig = buildDialogUiConfig()
        JVerificationInterface.setCustomUIWithConfig(fullScreenUiConfig, dialogUiConfig)
        JVerificationInterface.loginAuth(mContext, object : VerifyListener {
            override fun onResult(code: Int, content: String?, operator: String?) {
                // Logs only the code and operator, not content, which carries the login token when
                // code is 6000.
                LogHelper.info("一键认证>>>: code=$code,operator=$operator")
                mActivity.dismissLoading()
                when (code) {
                    // Code 6000 is the only result that continues the login, passing content as
                    // the login token with step 1.
                    6000 -> {
                        mActivity.showLoading()
                        loginWithToken(content, null, null, 1)
                    }
                    6001 -> UiUtils.showToast(mContext, "获取loginToken失败")
                    2016 -> UiUtils.showToast(mContext, "当前网络环境不支持认证")
                    6002 -> UiUtils.showToast(mContext, "一键登录取消")
                    2010 -> UiUtils.showToast(mContext, "未开启读取手机状态权限")
                    2003 -> UiUtils.showToast(mContext, "网络连接不通")
                    2005 -> UiUtils.showToast(mContext, "请求超时")
                    6006 -> UiUtils.showToast(mContext, "预取号结果超时，需要重新预取号")
                    else -> UiUtils.showToast(mContext, "调用失败，请用其他方式登录")
                }
                // Every failed or cancelled result falls back to code login by simulating a tap on
                // the code link, which onClick routes to the code-login screen.
                if (code != 6000) {
                    requireView().findViewById<TextView>(ViewIds.ViewId.tv_login_code).performClick()
                }
            }
        })
    }

    /**
     * Lays out the verification page with fixed dp offsets for the number, slogan, button and
     * privacy text, and adds a close button at the top right.
     */
    private fun buildFullScreenUiConfig(): JVerifyUIConfig {
        val width = ScreenUtils.getScreenWidth(mContext)
        // Suppose px2dp returns 360 for the screen width; the first setDialogTheme argument then
        // becomes 300, leaving a 60-unit margin.
        val dialogWidth = DimenUtil.px2dp(mContext, width.toFloat())
        val builder = JVerifyUIConfig.Builder()
                .setDialogTheme(dialogWidth - 60, 234, 0, 0, false)
                .setLogoHidden(true)
                .setNumFieldOffsetY(42)
                .setNumberColor(0xff333333.toInt())
                .setNumberSize(22)
                .setSloganOffsetY(80)
                .setSloganTextSize(10)
                .setSloganTextColor(0xffaaaaaa.toInt())
                .setLogBtnOffsetY(124)
                .setLogBtnTextSize(16)
                .setLogBtnImgPath("btn_submit_selector")
                .setLogBtnText("一键登录")
                .setLogBtnHeight(48)
                .setLogBtnWidth(250)
                .setPrivacyOffsetY(15)
                .setPrivacyState(true)
                .setAppPrivacyColor(0xffaaaaaa.toInt(), 0xffd48887.toInt())
                .setPrivacyTextWidth(200)
                .setPrivacyText("登录即同意《", "", "",
                        "》并授权" + getString(R.string.app_name) + "获取本机号码")
                .setPrivacyCheckboxHidden(true)
                .setPrivacyTextCenterGravity(true)
                .setPrivacyTextSize(11)
                .setCheckedImgPath("cb_chosen")
                .setUncheckedImgPath("cb_unchosen")

        //自定义一个关闭按钮，并设置居右上角
        val closeBtnView = ImageView(mContext)
        // The close icon sits at the parent's top-right corner, and its 15dp padding on every side
        // enlarges the area that can be tapped.
        val btnParam = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        btnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        btnParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        closeBtnView.layoutParams = btnParam
        val dp15 = DimenUtil.dp2px(mContext, 15f)
        closeBtnView.setPadding(dp15, dp15, dp15, dp15)
        closeBtnView.setImageResource(R.drawable.ic_dialog_close_dark)
        // Under the verification SDK's custom-view API, the true flag asks the SDK to close its
        // page when this view is tapped.
        builder.addCustomView(closeBtnView, true, null)
        return builder.build()
    }

    /**
     * Builds the second config handed to setCustomUIWithConfig. It uses different offsets, a fixed
     * 480 first dimension, and a second dimension derived from the screen width minus 100. It also
     * adds a top bar with a logo and title besides the close button.
     */
    private fun buildDialogUiConfig(): JVerifyUIConfig {
        val width = ScreenUtils.getScreenWidth(mContext)
        val dialogWidth = DimenUtil.px2dp(mContext, width.toFloat())
        val builder = JVerifyUIConfig.Builder()
                .setDialogTheme(480, dialogWidth - 100, 0, 0, false)
                .setLogoHidden(true)
                .setNumFieldOffsetY(104)
                .setSloganOffsetY(135)
                .setSloganTextColor(0xffaaaaaa.toInt())
                .setLogBtnOffsetY(161)
                .setPrivacyOffsetY(15)
                .setCheckedImgPath("cb_chosen")
                .setUncheckedImgPath("cb_unchosen")
                .setNumberColor(0xff333333.toInt())
                .setLogBtnTextSize(16)
                .setLogBtnImgPath("btn_submit_selector")
                .setPrivacyState(true)
                .setLogBtnText("一键登录")
                .setLogBtnHeight(48)
                .setLogBtnWidth(250)
                .setAppPrivacyColor(0xffaaaaaa.toInt(), 0xffd48887.toInt())
                .setPrivacyText("登录即同意《", "", "",
                        "》并授权" + getString(R.string.app_name) + "获取本机号码")
                .setPrivacyCheckboxHidden(true)
                .setPrivacyTextCenterGravity(true)
                .setPrivacyTextSize(11)
        // The top bar is a horizontal LinearLayout pinned to the parent's top, with 20dp left and
        // 15dp top margins; its logo and title are centred vertically in it.
        val topBar = LinearLayout(mContext)
        val topBarlp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        topBarlp.setMargins(DimenUtil.dp2px(mContext, 20f), DimenUtil.dp2px(mContext, 15f), 0, 0)
        topBarlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        topBar.layoutParams = topBarlp

        //头部logo
        val logoView = ImageView(mContext)
        logoView.setImageResource(R.drawable.ic_onekey_login_logo)
        val logoViewLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        logoViewLp.gravity = Gravity.CENTER_VERTICAL
        topBar.addView(logoView, logoViewLp)

        //头部logo旁的标题
        val titleView = TextView(mContext)
        titleView.text = "极光认证"
        titleView.textSize = 18f
        titleView.setTextColor(0xff333333.toInt())
        titleView.typeface = Typeface.DEFAULT_BOLD
        val titleViewLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        logoViewLp.setMargins(0, 0, DimenUtil.dp2px(mContext, 4f), 0)
        titleViewLp.gravity = Gravity.CENTER_VERTICAL
        topBar.addView(titleView, titleViewLp)
        // Added with the flag false, unlike the close buttons, so a tap on the bar is not
        // registered to close the page.
        builder.addCustomView(topBar, false, null)

        //自定义一个关闭按钮，并设置居右上角
        val closeBtnView = ImageView(mContext)
        val btnParam = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // In this layout the close button is pushed 10dp in from the top and right edges by
        // margins instead of padding.
        btnParam.setMargins(0, DimenUtil.dp2px(mContext, 10f), DimenUtil.dp2px(mContext, 10f), 0)
        btnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        btnParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        closeBtnView.layoutParams = btnParam
        closeBtnView.setImageResource(R.drawable.ic_dialog_close_dark)
        builder.addCustomView(closeBtnView, true, null)
        return builder.build()
    }

    /**
     * Runs each time the banner list changes. The first call wires the adapter, the fixed-duration
     * scroller and the page listener; later calls only replace the adapter's data. Both paths then
     * reset the dots and show the first banner's title.
     */
    private fun showBanners(data: List<LoginBannerEntity>?) {
        if (bannerAdapter == null) {
            requireView().findViewById<CarouselViewPager>(ViewIds.ViewId.vp_login_banner).setPagerScroller(FixedDurationScroller(mContext))
            bannerAdapter = LoginBannerAdapter(mContext, requireView().findViewById(ViewIds.ViewId.vp_login_banner))
            bannerAdapter?.setData(data)
            requireView().findViewById<CarouselViewPager>(ViewIds.ViewId.vp_login_banner).adapter = bannerAdapter
            requireView().findViewById<CarouselViewPager>(ViewIds.ViewId.vp_login_banner).setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // The carousel's position is mapped back to an index in the real list through
                    // the adapter, falling back to 0 if the adapter is gone.
                    val realPosition = bannerAdapter?.getRealPosition(position) ?: 0
                    requireView().findViewById<IndicatorDotView>(ViewIds.ViewId.ll_dot_group).setSelectPosition(realPosition)
                    // The title is read from the LiveData's current value rather than the data
                    // argument, so it reflects the latest list even though this listener was
                    // created on the first call.
                    val bannerList = viewModel.getBannerList()?.value
                    if (!bannerList.isNullOrEmpty()) {
                        requireView().findViewById<TextView>(ViewIds.ViewId.tv_login_banner).text = bannerList[realPosition].title
                    }
                }
            })
        } else {
            // After the first setup, a refresh only swaps the data and notifies the adapter; the
            // scroller and listener are kept.
            bannerAdapter?.setData(data)
            bannerAdapter?.notifyDataSetChanged()
        }
        // Rebuilds the dots for the adapter's real count, or 1 if the adapter is null, and selects
        // dot 0 to match the title set below.
        requireView().findViewById<IndicatorDotView>(ViewIds.ViewId.ll_dot_group).resetDots(bannerAdapter?.getRealCount() ?: 1, 0)
        // An empty or null list leaves the previous banner title unchanged.
        if (!data.isNullOrEmpty()) {
            requireView().findViewById<TextView>(ViewIds.ViewId.tv_login_banner).text = data[0].title
        }
    }
}

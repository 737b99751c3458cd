/*
 * Shows one break's detail and its list of submissions, driving data through the view model and
 * reacting to its LiveData. initView(Bundle) wires clicks, the menu and pull-to-refresh, and
 * onEnterAnimationEnd starts the first pull-to-refresh. The detail observer stores breakEntity and
 * calls bindDetail, while onRefreshed builds or redraws the submission adapter. breakEntity and
 * selectedSubmit are shared state: click handlers read the break's ownership, anonymity and media
 * flags, and each action on a submission records it in selectedSubmit so a later LiveData or
 * fragment result can update that item in place. The per-second countdown and the RxBus
 * subscriptions are released in onDestroyView.
 */
package com.garlavo.liudao.ui.breaks

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.arch.lifecycle.Observer
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.BreakSubmitAdapter
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.computationToMainThread
import com.garlavo.liudao.event.RewardAddEvent
import com.garlavo.liudao.formatDecimal
import com.garlavo.liudao.genderPronoun
import com.garlavo.liudao.isVisible
import com.garlavo.liudao.getScreenLocation
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.BreakListEntity
import com.garlavo.liudao.model.entity.BreakSubmitEntity
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.router.TopFragmentRouter
import com.garlavo.liudao.guard.BreakSubmitInterceptor
import com.garlavo.liudao.guard.UserHomeInterceptor
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.ActionSheetDialog
import com.garlavo.liudao.widget.PayDialog
import com.garlavo.liudao.widget.SubmitEvaluateDialog
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.Router
import com.renvafen.utils.DensityUtils
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UiUtils
import com.renvafen.widget.ActionSheet
import com.renvafen.widget.AlertDialog
import com.renvafen.widget.ArrowPopup
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_break_detail.*
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * 破冰详情
 */
@PageName("破冰详情")
class BreakDetailFragment : BaseListFragment<BreakDetailPresenter, BreakSubmitAdapter>(),
        View.OnClickListener {

    /**
     * Public and a JvmField so it can be set from outside; the Param binder in this package writes
     * the "break_id" argument here.
     */
    @JvmField
    var breakId: String? = null

    /**
     * Latest detail from the view model, null until a detail with a task_id arrives, so every read
     * goes through safe calls with fallbacks.
     */
    private var breakEntity: BreakListEntity? = null
    /**
     * Submission the user last acted on (evaluate, pay to look, appeal); the matching result
     * observers update this item in place and then redraw the list.
     */
    private var selectedSubmit: BreakSubmitEntity? = null
    /**
     * Handle of the per-second expiry countdown; disposed before each rebind and in onDestroyView,
     * so only one timer ticks at a time.
     */
    private var countdownDisposable: Disposable? = null

    /**
     * Created on first use in showSubmitChoice and reused afterwards.
     */
    private var submitChoicePopup: ArrowPopup? = null

    companion object {}

    override fun getLayoutId(): Int {
        return R.layout.fragment_break_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        //返回
        title_bar.setLeftLayoutClickListener {
            onBackPressed()
        }

        if (ScreenUtils.isTallScreen(context)) {
            this.view_loading_bg.setBackgroundResource(R.drawable.bg_break_detail_loading2)
        }
        // Injection runs before the copy below, so breakId is handed to the view model only after
        // it has run.
        Router.getInstance().inject(this)
        viewModel.breakId = breakId
        // The menu is rebuilt on each tap, so its items follow breakEntity's current ownership and
        // anonymity flags.
        title_bar.setRightImage3ClickListener {
            val menusDialog = ActionSheetDialog(context)
                    .initViews()
                    .setBreakEntity(breakEntity)
                    .setListener(object : ActionSheetDialog.MenuItemListener {
                        override fun onItemSelected(imageResId: Int) {
                            // Items are told apart by their image resource id, which serves as the
                            // menu key.
                            when (imageResId) {
                                R.drawable.btn_break_add_reward -> {
                                    Router.getInstance().buildRequest("liudao://break/rewardAdd")
                                            .withString("break_id", breakEntity?.task_id)
                                            .withDouble("break_reward", breakEntity?.reward ?: 0.0)
                                            .setCallback(FragmentRouter(this@BreakDetailFragment))
                                            .navigate()
                                }
                                R.drawable.btn_menu_complain -> {
                                    Router.getInstance().buildRequest("liudao://complaint")
                                            .withInt("business_type", 401)
                                            .withString("business_id", breakId)
                                            .withString("user_id", breakEntity?.user_id)//被投诉者ID
                                            .withInt("user_sex", breakEntity?.sex ?: 0)
                                            .setCallback(FragmentRouter(this@BreakDetailFragment))
                                            .navigate()
                                }
                                // Flag 1 asks for anonymous and 0 for public; the loading shown
                                // here is hidden by the anonymous or message observer.
                                R.drawable.btn_break_set_private -> {
                                    //设置匿名
                                    mActivity?.showLoading()
                                    viewModel.loadPage(breakEntity?.task_id, 1)
                                }
                                R.drawable.btn_break_set_public -> {
                                    //设置公开
                                    mActivity?.showLoading()
                                    viewModel.loadPage(breakEntity?.task_id, 0)
                                }
                            }
                        }
                    })
            // The owner gets add-reward plus a toggle to the opposite of the current state
            // (anonymous 1 offers set-public); anyone else gets only the report item.
            if (breakEntity?.is_self == 1) {
                menusDialog.addMenuItem(ActionSheetDialog.MenuItem(R.drawable.btn_break_add_reward, "增加奖金"))
                //是否匿名
                val anonymous = breakEntity?.anonymous
                if (anonymous == 1) {
                    menusDialog.addMenuItem(ActionSheetDialog.MenuItem(R.drawable.btn_break_set_public, "设为公开"))
                } else {
                    menusDialog.addMenuItem(ActionSheetDialog.MenuItem(R.drawable.btn_break_set_private, "设为匿名"))
                }
            } else {
                menusDialog.addMenuItem(ActionSheetDialog.MenuItem(R.drawable.btn_menu_complain, "匿名举报"))
            }
            menusDialog.setCanceledOnTouchOutside(true)
                    .show()
        }
        iv_user_avatar.setOnClickListener(this)
        tv_submit_choice.setOnClickListener(this)
        tv_break_forward.setOnClickListener(this)
        tv_break_submit.setOnClickListener(this)
        tv_break_collect.setOnClickListener(this)
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                refreshData()
            }
        })
        // AppBarLayout reports 0 when fully expanded and negative offsets while collapsing, so
        // pull-to-refresh works only with the header fully shown and doesn't compete with the
        // collapse scroll.
        appbar_layout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            pr_layout?.isEnabled = verticalOffset >= 0
        })
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        //自动刷新
        pr_layout.startRefresh()
    }

    /**
     * Registers the LiveData observers; each result observer hides the loading that its matching
     * action showed.
     */
    override fun initView() {
        super.initView()
        viewModel.detail.observe(this, Observer {
            // Emissions without a task_id are ignored, so the loading background stays until a
            // real detail arrives.
            if (it?.task_id != null) {
                breakEntity = it
                view_loading_bg.setVisible(false)
                fl_break_bottom.setVisible(true)
                bindDetail(it)
            }
        })
        viewModel.title.observe(this, Observer { submitCount ->
            tv_submit_count.text = submitCount
        })
        viewModel.hasPublishes.observe(this, Observer { visible ->
            tv_submit_choice.setVisible(visible == true)
        })
        // First step of pay-to-look: the order info requested in onReportClick opens the pay
        // dialog, whose submit requests the actual order for the chosen channel.
        viewModel.presenter?.orderPayInfo?.observe(this, Observer {
            mActivity.hideLoading()
            PayDialog(context)
                    .build()
                    .setPayInfo(it)
                    .setOnSubmitListener(object : PayDialog.OnSubmitListener {
                        override fun onSubmit(channel: String?, sendGoldType: String?) {
                            mActivity.showLoading()
                            viewModel.presenter?.loadOrderPay("700", channel, sendGoldType)
                        }
                    })
                    .setCanceledOnTouchOutside(true)
                    .show()
        })
        // Alipay takes precedence over WeChat; with neither, the order counts as paid from balance
        // and the success LiveData is set directly.
        viewModel.presenter?.getOrderPayLiveData()?.observe(this, Observer { orderPayEntity ->
            mActivity.hideLoading()
            val aliPayEntity = orderPayEntity?.aliPay
            val wxPayEntity = orderPayEntity?.wxPay
            if (aliPayEntity != null) {
                viewModel.presenter?.payWithAlipay(aliPayEntity, orderPayEntity.orderSn)
            } else if (wxPayEntity != null) {
                viewModel.presenter?.payWithWechat(wxPayEntity, orderPayEntity.orderSn)
            } else {
                viewModel.presenter?.getSuccessLiveData()?.value = "余额支付成功"
            }
        })
        // Any value posted to the result LiveData triggers a query of that payment's result.
        viewModel.presenter?.getResultLiveData()?.observe(this, Observer {
            mActivity.showLoading()
            viewModel.presenter?.queryPayResult(it)
        })
        // On success the selected submission becomes viewable and its view count goes up by one
        // locally, without reloading the list.
        viewModel.presenter?.getSuccessLiveData()?.observe(this, Observer {
            mActivity.hideLoading()
            UiUtils.showToast(context, "支付成功")
            selectedSubmit?.is_look = 1
            selectedSubmit?.look_num = (selectedSubmit?.look_num ?: 0) + 1
            loadMoreAdapter?.notifyDataSetChanged()
        })
        viewModel.getAnonymousLive().observe(this, Observer {
            mActivity.hideLoading()
            UiUtils.showToast(context, "设置成功")
            // A null value is stored as 0.
            breakEntity?.anonymous = it ?: 0
        })
        viewModel.eventLiveData.observe(this, Observer {
            mActivity.hideLoading()
            UiUtils.showToast(context, "提交成功")
            loadMoreAdapter?.notifyDataSetChanged()
        })
        // Appeal succeeded: the item chosen in onOwnMenuClick is marked appealed and redrawn.
        viewModel.submitResult.observe(this, Observer {
            mActivity.hideLoading()
            UiUtils.showToast(context, "已提交申诉")
            selectedSubmit?.appeal = 1
            loadMoreAdapter?.notifyDataSetChanged()
        })
        viewModel.messageLiveData.observe(this, Observer {
            mActivity.hideLoading()
            UiUtils.showToast(context, it)
        })
    }

    override fun onPageLoaded() {
        pr_layout.finishRefresh()
        // The tip shows for visitors, and while the detail is still missing; it stays hidden on
        // the user's own break.
        tv_break_tip.setVisible(breakEntity == null || breakEntity?.is_self != 1)
        if (tv_break_tip.isVisible()) {
            // After 600 ms the tip's height animates from its current value down to 0 over 400 ms;
            // the safe calls skip the work if the view is gone by then.
            tv_break_tip.postDelayed({
                tv_break_tip?.apply {
                    val animator = ValueAnimator.ofFloat(height.toFloat(), 0f)
                    animator.addUpdateListener {
                        tv_break_tip?.apply {
                            // Height is set through layoutParams and laid out again each frame, so
                            // views below slide up as the tip shrinks.
                            layoutParams.height = (it.animatedValue as Float).toInt()
                            requestLayout()
                        }
                    }
                    animator.duration = 400
                    animator.interpolator = DecelerateInterpolator()
                    animator.start()
                }
            }, 600)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_user_avatar -> {
                Router.getInstance().buildRequest("liudao://user/home")
                        .withString("user_id", breakEntity?.user_id)
                        .setInterceptor(UserHomeInterceptor(context,
                                breakEntity?.user_id,
                                breakEntity?.sex,
                                breakEntity?.anonymous))
                        .setCallback(FragmentRouter(this))
                        .navigate()
            }
            R.id.tv_submit_choice -> {
                showSubmitChoice(v)
            }
            // Sends 2 when the button is already selected and 1 otherwise; collect and the
            // selection then flip locally without waiting for a result.
            R.id.tv_break_collect -> {
                viewModel.toggleCollect(
                        breakEntity?.task_id,
                        if (tv_break_collect.isSelected) {
                            2
                        } else {
                            1
                        }, true)
                breakEntity?.collect = if (tv_break_collect.isSelected) 0 else 1
                tv_break_collect.isSelected = !tv_break_collect.isSelected
            }
            R.id.tv_break_forward -> {
                ActionSheetDialog(context)
                        .initViews()
                        .setBreakEntity(breakEntity)
                        .setCanceledOnTouchOutside(true)
                        .show()
            }
            R.id.tv_break_submit -> {
                // media_type 1 or 2 permits only that kind of submission; any other value, null
                // included, lets the user choose.
                when (breakEntity?.media_type) {
                    //照片投稿
                    1 -> navigateToSubmit(1)
                    //视频投稿
                    2 -> navigateToSubmit(2)
                    else -> {
                        //都可以投稿
                        ActionSheet(context).build()
                                .addItem("图片投稿", "#333333") {
                                    navigateToSubmit(1)
                                }
                                .addItem("视频投稿", "#333333") {
                                    navigateToSubmit(2)
                                }
                                .setCancelable(true)
                                .show()
                    }
                }
            }
        }
    }

    /**
     * The first call builds the adapter chain (data adapter, empty-view wrapper, load-more
     * adapter) and its listener; later calls only redraw.
     */
    override fun onRefreshed() {
        if (data == null) {
            data = BreakSubmitAdapter(context, viewModel.items, R.layout.recycler_item_break_submit)
            initLinearLayoutManager(rv_break_submit, 1)
            val emptyWrapper = object : EmptyWrapper(context, data) {
                override fun convertEmptyView(emptyView: View) {
                    super.convertEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无投稿"
                }
            }
            emptyWrapper.setEmptyView(R.layout.layout_discover_empty)
            initLoadMoreAdapter(emptyWrapper)
            // isAdmin and lookPrice are read from breakEntity only here, on the first build; later
            // refreshes leave them unchanged.
            data?.isAdmin = breakEntity?.is_self == 1
            data?.lookPrice = breakEntity?.lookFee ?: 0.0
            rv_break_submit.adapter = loadMoreAdapter
            data?.listener = object : BreakSubmitAdapter.BreakSubmitListener {
                override fun onAvatarClick(item: BreakSubmitEntity) {
                    Router.getInstance().buildRequest("liudao://user/home")
                            .withString("user_id", item.user_id)
                            .setInterceptor(UserHomeInterceptor(context,
                                    item.user_id,
                                    item.sex,
                                    item.anonymous))
                            .setCallback(FragmentRouter(this@BreakDetailFragment))
                            .navigate()
                }

                // Type 3 collects its reason on a separate page and finishes in onFragmentResult
                // with request code 1; other types take the reason from a dialog.
                override fun onEvaluateClick(item: BreakSubmitEntity, type: Int) {
                    if (type == 3) {
                        Router.getInstance().build("liudao://break/submit/reason")
                                .setCallback(FragmentRouter(this@BreakDetailFragment).setRequestCode(1))
                                .navigate()
                    } else {
                        SubmitEvaluateDialog(context)
                                .build()
                                .setEvaluation(type)
                                .setPositiveListener(object : SubmitEvaluateDialog.OnSubmitListener {
                                    override fun onSubmit(reason: String) {
                                        mActivity.showLoading()
                                        viewModel.sendComment(item.publish_id, reason, type)
                                        selectedSubmit?.evaluate = type
                                        selectedSubmit?.reason = reason
                                    }
                                })
                                .setNegativeListener(null)
                                .setCanceledOnTouchOutside(false)
                                .show()
                    }
                    // Recorded at once, before the user finishes either flow, so onSubmit and
                    // onFragmentResult act on this item.
                    selectedSubmit = item
                }

                override fun onLikeClick(item: BreakSubmitEntity, view: View) {
                    if (item.is_self == 1) {
                        UiUtils.showToast(context, "你不能给自己点赞")
                    } else if (breakEntity?.is_self == 1 || item.is_look == 1) {
                        if (item.is_praise != 1) {
                            val location = view.getScreenLocation()
                            val drawable = (view as TextView).compoundDrawables[0]
                            val animWidth = drawable.intrinsicWidth
                            // The animation is as wide as the left drawable and 1.25 times its
                            // height; for example, a 40 px icon gives a 40 x 50 view.
                            val animHeight = (drawable.intrinsicHeight * 1.25f).toInt()
                            val likeView = LottieAnimationView(context)
                            likeView.layoutParams = ViewGroup.LayoutParams(animWidth, animHeight)
                            likeView.x = location[0].toFloat()
                            // Centres the animation vertically on the tapped view: a 60 px view
                            // with a 50 px animation puts it 5 px below the view's top on screen.
                            likeView.y = (view.height - animHeight) / 2 + location[1].toFloat()
                            likeView.setAnimation("like_anim.json")
                            likeView.setImageAssetsFolder("like_anim")
                            likeView.playAnimation()
                            // The overlay removes itself from the content layout when its
                            // animation ends.
                            likeView.addAnimatorListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator?) {
                                    super.onAnimationEnd(animation)
                                    mActivity.contentLayout.removeView(likeView)
                                }
                            })
                            mActivity.contentLayout.addView(likeView)
                            // The flag and count update at once, ahead of any server result.
                            viewModel.likePublish(item.publish_id)
                            item.is_praise = 1
                            item.praise_num = item.praise_num + 1
                            loadMoreAdapter?.notifyDataSetChanged()
                        }
                    } else {
                        UiUtils.showToast(context, "只有付费围观后才能点赞")
                    }
                }

                override fun onAlbumClick(list: ArrayList<AlbumListEntity>, position: Int) {
                    Router.getInstance().buildRequest("liudao://album/view")
                            .withInt("album_position", position)
                            .withSerializable("album_list", list)
                            .setCallback(TopFragmentRouter(getTopFragment()))
                            .navigate()
                }

                // Starts pay-to-look with code "700"; selectedSubmit is the item the success
                // observer later marks as viewed.
                override fun onReportClick(item: BreakSubmitEntity) {
                    mActivity.showLoading()
                    viewModel.presenter?.loadOrderPayInfo("700", item.publish_id)
                    selectedSubmit = item
                }

                // On confirm, the appeal is sent and the item is recorded so the submitResult
                // observer can mark it appealed.
                override fun onOwnMenuClick(item: BreakSubmitEntity) {
                    AlertDialog(context).build()
                            .setTitle("提示")
                            .setMessage("是否进行申诉")
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.confirm)) {
                                mActivity.showLoading()
                                viewModel.submitBreak(item.publish_id)
                                selectedSubmit = item
                            }
                            .show()
                }

                override fun onMoreClick(item: BreakSubmitEntity) {
                    ActionSheet(context).build()
                            .addItem("匿名举报", "#333333") {
                                Router.getInstance().buildRequest("liudao://complaint")
                                        .withInt("business_type", 4)
                                        .withString("business_id", item.publish_id)
                                        .withString("user_id", item.user_id)
                                        .withInt("user_sex", item.sex)
                                        .setCallback(FragmentRouter(this@BreakDetailFragment))
                                        .navigate()
                            }
                            .setCancelable(true)
                            .show()
                }
            }
        } else {
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Completes evaluation type 3: the reason page's "submit_reason" is sent for selectedSubmit,
     * set earlier in onEvaluateClick; results without data are ignored.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (requestCode == 1 && data != null) {
            val reason = data.getString("submit_reason")
            mActivity.showLoading()
            viewModel.sendComment(selectedSubmit?.publish_id, reason, 3)
            selectedSubmit?.evaluate = 3
            selectedSubmit?.reason = reason
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposeCountdown()
        // Drops the subscriptions that registerEvents added under this fragment as the key.
        RxBus.getInstance().unregister(this)
    }

    /**
     * Binds every detail field and restarts the countdown; expire is the number of seconds left,
     * with expire_time treated as Unix seconds.
     */
    private fun bindDetail(breakEntity: BreakListEntity) {
        val status = breakEntity.status
        // Reads the field rather than the parameter; they are the same object because the detail
        // observer assigns breakEntity just before calling here.
        val expire = (this.breakEntity?.expire_time ?: 0L) - System.currentTimeMillis() / 1000
        // The color string is expected without '#' and gets an opaque alpha prefix;
        // Color.parseColor throws on malformed input.
        val color = breakEntity.color ?: "3A5A8A"
        ll_break_top.setBackgroundColor(Color.parseColor("#ff$color"))
        //头像
        UiUtils.loadImageWithTwoTransforms(
                context,
                iv_user_avatar,
                breakEntity.headImage,
                R.drawable.ic_user_avatar_default,
                4, 0xffffffff.toInt())
        //用户名
        tv_user_name.text = breakEntity.nickname
        //是否VIP
        iv_vip_tag.setVisible(breakEntity.is_vip == 1)
        //实名认证
        val userSex = breakEntity.sex
        val avatarAuth = breakEntity.album_auth
        // The real-name badge shows only for sex 2 with album_auth 1.
        iv_real_auth.setVisible(userSex == 2 && avatarAuth == 1
        )
        //是否本人
        iv_self_publish.setVisible(breakEntity.is_self == 1)
        //是否匿名
        val anonymous = breakEntity.anonymous
        tv_is_anonymous.setVisible(anonymous == 1)
        // The pronoun comes from the publisher's sex; the text is shown only when anonymous is 1.
        tv_is_anonymous.text = String.format("%1\$s隐藏了自己的信息", genderPronoun(userSex))
        //性别
        iv_user_sex.setImageResource(if (userSex == 2) {
            R.drawable.list_sex_female_light
        } else {
            R.drawable.list_sex_male_light
        })
        // Age and job are hidden while the break is anonymous.
        tv_user_age.setVisible(anonymous != 1)
        tv_user_age.text = String.format("%1\$s岁 · ", breakEntity.age)
        //工作
        tv_user_job.setVisible(anonymous != 1)
        tv_user_job.text = breakEntity.job_name
        //描述
        tv_break_content.text = breakEntity.description
        //截止日期
        val showExpire = expire > 0 && status != 2
        tv_expire_date.setVisible(showExpire)
        disposeCountdown()
        if (showExpire) {
            // interval emits 0, 1, 2… starting at once, so delta counts down one per second from
            // expire without reading the clock again.
            countdownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .computationToMainThread()
                    .subscribe {
                        // At zero the data reloads; binding a new detail disposes this timer
                        // through disposeCountdown.
                        val delta = expire - it
                        if (delta <= 0) {
                            refreshData()
                        } else {
                            // For example, delta 90061 s gives totalHours 25 and minutes 1, so
                            // days is "1天" and hours 1; under 24 hours days is empty and hours is
                            // totalHours.
                            val totalHours = (delta / 3600).toInt()
                            val minutes = ((delta - totalHours * 3600) / 60).toInt()
                            val days = if (totalHours >= 24) "${totalHours / 24}天" else ""
                            val hours = if (totalHours < 24) totalHours else totalHours % 24
                            tv_expire_date.text = String.format("剩余%1\$s%2\$s小时%3\$s分", days, hours, minutes)
                        }
                    }
        }
        //状态
        tv_break_status.setVisible(status == 2)
        tv_break_status.text = "已结束"
        //金币价值
        tv_break_reward.text = String.format("%1\$s金币奖励", formatDecimal(breakEntity.reward))
        //投稿类型
        tv_break_media.text = when (breakEntity.media_type) {
            1 -> "图片投稿"
            2 -> "视频投稿"
            else -> "视频/图片投稿"
        }
        //性别限制
        tv_limit_sex.setVisible(breakEntity.sex_limit != 0)
        // Limit 1 names the sex opposite to the publisher's: a female publisher (2) gets 限男性,
        // anyone else 限女性.
        tv_limit_sex.text = when (breakEntity.sex_limit) {
            1 -> {
                if (userSex == 2) "限男性" else "限女性"
            }
            else -> "性别不限"
        }
        //投稿状态
        tv_break_submit.isEnabled = breakEntity.status == 1
                && breakEntity.is_self != 1
                && breakEntity.is_publish != 1
        // The label follows is_publish, in line with the rule just above: submitting needs an open
        // break (status 1) that isn't the user's own and has no submission from them yet.
        tv_break_submit.text = if (breakEntity.is_publish == 1) "已投稿" else "投稿"
        //是否收藏了
        tv_break_collect.isSelected = breakEntity.collect == 1
    }

    /**
     * Nulls the handle after disposing it, so a second call does nothing.
     */
    private fun disposeCountdown() {
        countdownDisposable?.dispose()
        countdownDisposable = null
    }

    /**
     * The popup and its listeners are built once; each choice updates both selections and the
     * label, sets sortType (1 newest, 2 most viewed) and reloads.
     */
    private fun showSubmitChoice(anchorView: View) {
        if (this.submitChoicePopup == null) {
            val submitView = UiUtils.inflateView(context, R.layout.dialog_break_submit_choice)
            val popup = ArrowPopup(context).setContentView(submitView)
                    .setUpArrowImage(R.drawable.ic_popup_arrow_up)
                    .setAnimationMode(2)
                    .setPreferredDirection(1)
                    .setEdgeMargin(DensityUtils.dp2px(20))
            //最新投稿
            val tvNewSubmit = submitView.findViewById<TextView>(R.id.tv_new_submit)
            //围观最多
            val tvMostLook = submitView.findViewById<TextView>(R.id.tv_most_look)
            //初始选择
            tvNewSubmit.isSelected = true
            tvNewSubmit.setOnClickListener {
                submitChoicePopup?.dismiss()
                tvNewSubmit.isSelected = true
                tvMostLook.isSelected = false
                tv_submit_choice.text = "最新投稿"
                viewModel.sortType = 1
                refreshData()
            }
            tvMostLook.setOnClickListener {
                submitChoicePopup?.dismiss()
                tvNewSubmit.isSelected = false
                tvMostLook.isSelected = true
                tv_submit_choice.text = "围观最多"
                viewModel.sortType = 2
                refreshData()
            }
            this.submitChoicePopup = popup
        }
        // Attached on every call, reusing the cached popup; the alpha is set after attaching.
        submitChoicePopup?.attachView(rootView, anchorView)
        this.submitChoicePopup?.setAlpha(0.5f)
    }

    /**
     * submitType 1 is a picture and 2 a video submission; the interceptor receives the break's sex
     * along with the request.
     */
    private fun navigateToSubmit(submitType: Int) {
        Router.getInstance().buildRequest("liudao://break/submit")
                .withInt("submit_type", submitType)
                .withString("break_id", breakEntity?.task_id)
                .setInterceptor(BreakSubmitInterceptor(context, breakEntity?.sex))
                .setCallback(FragmentRouter(this))
                .navigate()
    }

    /**
     * Subscriptions are keyed by this fragment so onDestroyView can remove them together.
     */
    override fun registerEvents() {
        super.registerEvents()
        //修改金额成功
        RxBus.getInstance().addSubscription(this, RxBus.getInstance().toObservable(RewardAddEvent::class.java)
                .subscribeWith(object : RxBusObserver<RewardAddEvent>() {
                    // A reward change updates both the cached entity and the label, so a later
                    // add-reward request passes the new amount.
                    override fun onEvent(event: RewardAddEvent) {
                        val reward = event.money
                        breakEntity?.reward = reward
                        tv_break_reward.text = String.format(
                                "%1\$s金币奖励",
                                formatDecimal(reward))
                    }
                }))
        //刷新投稿数据
        RxBus.getInstance().addSubscription(this, RxBus.getInstance().toObservable(String::class.java)
                .subscribeWith(object : RxBusObserver<String>() {
                    // Only the "refresh_submit_list" action reloads; other strings on the bus are
                    // ignored.
                    override fun onEvent(action: String) {
                        when (action) {
                            "refresh_submit_list" -> {
                                refreshData()
                            }
                        }
                    }
                }))
    }
}

/*
 * A fragment screen for composing a break post: the user enters content text, toggles photo and
 * video, picks a reward amount from a grid, sets an expiry of 3 to 7 days and can choose to
 * publish anonymously. initData asks the view model for publish info, and the reward list it
 * returns fills the grid. Submitting calls viewModel.publishBreak. A string on viewModel.message
 * then starts a payment chain through the presenter's live data: pay info, PayDialog, order pay,
 * the Alipay, WeChat or balance path, a result query, and finally success. The submit button's
 * enabled state is only recomputed in the text-change subscriber, so the other controls re-set the
 * same text to trigger it.
 */
package com.garlavo.liudao.ui.breaks

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.BreakRewardAdapter
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.model.entity.BreakPublishEntity
import com.garlavo.liudao.model.entity.BreakRewardEntity
import com.garlavo.liudao.model.entity.OrderPayEntity
import com.garlavo.liudao.model.entity.OrderPayInfoEntity
import com.garlavo.liudao.widget.CommonAlertDialog
import com.garlavo.liudao.widget.PayDialog
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_break_publish.*

class BreakPublishFragment : LifecycleFragment<BreakPublishPresenter>(), View.OnClickListener {

    // This list is handed to the adapter and refilled in place on each publishInfo update, so the
    // adapter keeps showing the current items.
    private val rewardList = arrayListOf<BreakRewardEntity>()
    // Stays null until a grid item is tapped. While it is null the submit button stays disabled
    // and submitBreak sends null money.
    private var selectedReward: BreakRewardEntity? = null
    private var rewardAdapter: BreakRewardAdapter? = null
    // Kept between 3 and 7 by the minus and plus handlers, and shown in tv_expire_day.
    private var expireDays = 3

    override fun getLayoutId(): Int {
        return R.layout.fragment_break_publish
    }

    @SuppressLint("CheckResult")
    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        iv_title_back.setOnClickListener(this)
        tv_right_title.setOnClickListener(this)
        tv_break_photo.setOnClickListener(this)
        tv_break_video.setOnClickListener(this)
        iv_day_minus.setOnClickListener(this)
        iv_day_plus.setOnClickListener(this)
        fl_anonymous_publish.setOnClickListener(this)
        // The button is enabled only with non-empty text, a selected reward and at least one media
        // toggle. For example, with text "abc", a reward picked and only video selected, it is
        // enabled; deselecting video as well disables it.
        RxTextView.textChanges(et_break_content).subscribe {
            val rightTitle = tv_right_title
            rightTitle.isEnabled = it.isNotEmpty()
                    && this@BreakPublishFragment.selectedReward != null
                    && (tv_break_photo.isSelected || tv_break_video.isSelected)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The rewards requested here arrive through the publishInfo observer below.
        viewModel.loadPublish()
        // Both toggles start selected, so the media code is 0 unless the user deselects one.
        tv_break_photo.isSelected = true
        tv_break_video.isSelected = true
        tv_expire_day.text = expireDays.toString()
    }

    override fun initObservers() {
        // If the entity is null or its reward list is null or empty, the list is left empty, but
        // the adapter and grid are still set up.
        viewModel.publishInfo.observe(this, Observer<BreakPublishEntity> {
            this@BreakPublishFragment.rewardList.clear()
            if (it != null && it.reward != null && !it.reward!!.isEmpty()) {
                this@BreakPublishFragment.rewardList.addAll(it.reward!!)
            }
            this@BreakPublishFragment.initRewardAdapter(this@BreakPublishFragment.rewardList)

        })
        // The message string is passed, together with code "600", to start the pay-info request.
        viewModel.message.observe(this, Observer<String> { t ->
            val presenter = viewModel.presenter
            presenter?.loadOrderPayInfo("600", t)

        })
        // With safe calls, nothing is observed if the presenter is null when this runs. Submitting
        // the dialog shows loading again until the order-pay result arrives.
        viewModel.presenter?.orderPayInfo?.observe(this, Observer<OrderPayInfoEntity> {
            hostActivity.hideLoading()
            PayDialog(appContext).build()
                    .setPayInfo(it)
                    .setOnSubmitListener(object : PayDialog.OnSubmitListener {
                        override fun onSubmit(businessId: String?, channel: String?) {
                            hostActivity.showLoading()
                            val mPresenter = viewModel.presenter
                            // Uses the same "600" code as the pay-info request, together with the
                            // business id and channel the dialog submits.
                            mPresenter?.loadOrderPay("600", businessId, channel)
                        }
                    }).show()
        })

        // Alipay is used if present, otherwise WeChat. With neither, the payment counts as settled
        // from balance: success is written directly and queryPayResult is skipped.
        viewModel.presenter?.getOrderPayLiveData()?.observe(this, Observer<OrderPayEntity> { entity ->
            hostActivity.hideLoading()
            val aliPay = entity?.aliPay
            val wxPay = entity?.wxPay
            if (aliPay != null) {
                val mPresenter = viewModel.presenter
                mPresenter?.payWithAlipay(aliPay, entity!!.orderSn)
            } else if (wxPay != null) {
                val mPresenter = viewModel.presenter
                mPresenter?.payWithWechat(wxPay, entity!!.orderSn)
            } else {

                val mPresenter = viewModel.presenter
                mPresenter?.getSuccessLiveData()?.value = "余额支付成功"
            }
        })

        // Each result string is handed to queryPayResult, with loading shown while the query runs.
        viewModel.presenter?.getResultLiveData()?.observe(this, Observer<String> { t ->
            hostActivity.showLoading()
            val mPresenter = viewModel.presenter
            mPresenter?.queryPayResult(t)

        })
        // Ends the flow: a toast, an RxBus "refresh_break_list" event so other screens can reload,
        // and a pop back.
        viewModel.presenter?.getSuccessLiveData()?.observe(this, Observer { t ->
            hostActivity.hideLoading()
            UiUtils.showToast(appContext, "发布成功")
            RxBus.getInstance().post("refresh_break_list")
            pop()
        })
        // Errors from the view model and from the presenter are both reported the same way:
        // loading is hidden and a toast is shown.
        viewModel.messageLiveData.observe(this, Observer<String> { t ->
            hostActivity.hideLoading()
            UiUtils.showToast(appContext, t)
        })
        viewModel.presenter?.messageLiveData?.observe(this, Observer<String> { t ->
            hostActivity.hideLoading()
            UiUtils.showToast(appContext, t)
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_title_back -> {
                pop()
            }
            R.id.tv_right_title -> {
                val reward = selectedReward
                // A missing reward counts as 0.0. A reward of 20 opens the confirmation dialog,
                // while 50 or more submits at once. The negative button registers no listener.
                if ((if (reward == null) 0.0 else reward.money) < 50) {
                    CommonAlertDialog(appContext).builder()
                            .setMessage("你的悬赏金额过低，可能会导致投稿人数较少，是否继续？")
                            .setNegativeButton("更换金额", null)
                            .setNegativeBackground(R.drawable.btn_submit_frame_bg2)
                            .setNegativeTextColor(R.color.colorPrimary)
                            .setPositiveButton("继续", object: View.OnClickListener {
                                override fun onClick(v: View?) {
                                    submitBreak()
                                }
                            })
                            .show()
                } else {
                    submitBreak()
                }
            }
            // Re-setting the unchanged text re-runs the enable check in the text-change
            // subscriber.
            R.id.tv_break_photo -> {
                val photo = tv_break_photo
                photo.isSelected = !photo.isSelected
                val content = et_break_content
                val editable = content.text
                et_break_content.setText(editable)
            }
            R.id.tv_break_video -> {
                tv_break_video.isSelected = !tv_break_video.isSelected
                et_break_content.setText(et_break_content.text)
            }
            R.id.iv_day_minus -> {
                // The lower bound is 3: from 5 a tap gives 4, and at 3 it does nothing.
                if (expireDays != 3) {
                    expireDays--
                    val tv = tv_expire_day
                    tv.text = expireDays.toString()
                }
            }
            R.id.iv_day_plus -> {
                // The upper bound is 7: at 7 a tap does nothing.
                if (expireDays != 7) {
                    expireDays++
                    val tv = tv_expire_day
                    tv.text = expireDays.toString()
                }
            }
            R.id.fl_anonymous_publish -> {
                // This flag is only read by submitBreak, which sends 1 or 0.
                fl_anonymous_publish.isSelected = !fl_anonymous_publish.isSelected
            }
            else -> {
            }
        }
    }

    // Shows loading, which the success or error observers later hide. publishBreak receives the
    // trimmed content, the media code, the reward money or null, expireDays, a constant 1 and the
    // anonymous flag. Example: photo only, anonymous and 5 days gives media 1, days 5 and a last
    // argument of 1.
    private fun submitBreak() {
        hostActivity.showLoading()
        val contentStr = et_break_content.text.toString().trim()
        // media type: 0 = photo and video, 1 = photo only, 2 = video only
        viewModel.publishBreak(contentStr,
                if (tv_break_photo!!.isSelected && tv_break_video!!.isSelected) 0 else if (tv_break_photo!!.isSelected) 1 else 2,
                if (selectedReward == null) null else selectedReward!!.money, expireDays, 1,
                if (fl_anonymous_publish!!.isSelected) 1 else 0)
    }

    // The adapter and 4-column grid are created only on the first call. Later calls just notify,
    // because the adapter holds this same list.
    private fun initRewardAdapter(rewardList: ArrayList<BreakRewardEntity>) {
        if (rewardAdapter == null) {
            rewardAdapter = BreakRewardAdapter(appContext, rewardList, R.layout.recycler_item_break_reward)
            val layoutManager = GridLayoutManager(appContext, 4)
            rv_break_reward.layoutManager = layoutManager
            rv_break_reward.adapter = rewardAdapter
            rewardAdapter?.setOnItemClickListener { v, position ->
                val rewardEntity = if (rewardAdapter == null) null else rewardAdapter!!.getItem(position) as BreakRewardEntity
                // A reward is matched by money rather than identity. Tapping the reward that is
                // already chosen, or another item with equal money, does nothing, so a selection
                // cannot be toggled off.
                if (selectedReward?.money == rewardEntity?.money) {
                    return@setOnItemClickListener
                }
                // The old highlight is cleared before the new one is set, then the whole grid is
                // redrawn.
                selectedReward?.isSelected = false
                rewardEntity?.isSelected = true
                rewardAdapter!!.notifyDataSetChanged()
                selectedReward = rewardEntity
                // Re-setting the text re-runs the enable check, and setSelection puts the cursor
                // back at the end of the text.
                val editable = et_break_content!!.text
                et_break_content!!.setText(editable)
                et_break_content!!.setSelection(if (editable == null) 0 else editable!!.length)

            }
        } else {
            rewardAdapter!!.notifyDataSetChanged()
        }
    }

    open class Route : RouteRegistry {
        override fun registerRoute(routes: MutableMap<String, RouteMeta>) {
            val routeMeta = RouteMeta.of(RouteType.FRAGMENT, BreakPublishFragment::class.java, "liudao://break/publish")
            routes[routeMeta.path] = routeMeta
        }
    }
}

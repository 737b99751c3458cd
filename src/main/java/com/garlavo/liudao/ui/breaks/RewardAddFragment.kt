/*
 * Lets the user raise a break's reward by picking a larger amount from a grid and paying the
 * difference. Route registers the fragment under a path, and Param copies the break id and current
 * reward out of the arguments. Picking an amount enables the submit button. Submitting calls
 * submitRating, and its result string drives a chain: order pay info, then a PayDialog, then
 * Alipay, WeChat or balance payment, then a result query. On success it posts an event with the
 * chosen amount and pops back.
 */
package com.garlavo.liudao.ui.breaks

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.BreakRewardAdapter
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.RewardAddEvent
import com.garlavo.liudao.formatDecimal
import com.garlavo.liudao.model.entity.BreakPublishEntity
import com.garlavo.liudao.model.entity.BreakRewardEntity
import com.garlavo.liudao.model.entity.OrderPayEntity
import com.garlavo.liudao.model.entity.OrderPayInfoEntity
import com.garlavo.liudao.widget.PayDialog
import com.renvafen.adapter.recycler.BaseRecyclerAdapter
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteRegistry
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_reward_add.*

class RewardAddFragment : LifecycleFragment<BreakDetailViewModel>(),
    View.OnClickListener {

    class Route : RouteRegistry {
        override fun registerRoute(map: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.of(RouteType.FRAGMENT, RewardAddFragment::class.java, "liudao://break/rewardAdd")
            map[meta.path] = meta
        }
    }

    class Param : ParamBinder {
        override fun bindParam(o: Any?) {
            val fragment = o as RewardAddFragment
            // The !! throws if the fragment was created without arguments, and getDouble gives 0.0
            // when the key is absent.
            val bundle = fragment.arguments!!
            fragment.breakId = bundle.getString("break_id")
            fragment.rewardAmount = bundle.getDouble("break_reward")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_reward_add
    }

    @JvmField
    var breakId: String? = null
    @JvmField
    var rewardAmount: Double = 0.0
    private val rewardList = ArrayList<BreakRewardEntity>()
    private var rewardAdapter: BreakRewardAdapter? = null
    private var selectedReward: BreakRewardEntity? = null
    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        Router.getInstance().inject(this)
        iv_title_back.setOnClickListener(this)
        tv_right_title.setOnClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Shows the current reward, which stays the baseline the difference toast subtracts from.
        tv_reward_money.text = String.format("%1\$s金币", formatDecimal(rewardAmount))
        viewModel.breakStore?.loadPublish()
    }

    override fun dataObserver() {
        viewModel.breakStore?.publishInfo?.observe(this, Observer<BreakPublishEntity> {
            rewardList.clear()
            val reward = it?.reward
            // isNullOrEmpty is false only for a non-null list, so the !! below cannot throw.
            if (!reward.isNullOrEmpty()) {
                rewardList.addAll(reward!!)
            }
            // The same rewardList instance is refilled on every emission, so an adapter built on
            // the first pass sees later data after a notify.
            initRewardList(rewardList)
        })

        viewModel.result.observe(this, Observer<String> {
            // The string from submitRating is handed on as the second argument, with the same
            // "601" code that loadOrderPay uses later.
            viewModel.holder?.loadOrderPayInfo("601", it)
        })

        viewModel.holder?.orderPayInfo?.observe(this, Observer<OrderPayInfoEntity> {
            hostActivity.hideLoading()
            PayDialog(hostContext).build()
                .setPayInfo(it)
                .setOnSubmitListener(object : PayDialog.OnSubmitListener {
                    override fun onSubmit(orderSn: String?, payMoney: String?) {
                        hostActivity.showLoading()
                        viewModel.holder?.loadOrderPay("601", orderSn, payMoney)
                    }
                })
                .setCanceledOnTouchOutside(true)
                .show()
        })
        viewModel.holder?.getOrderPayLiveData()?.observe(this, Observer<OrderPayEntity> {
            hostActivity.hideLoading()
            val alipay = it?.aliPay
            val wechat = it?.wxPay
            // Alipay wins when both are present. When neither is present, the success LiveData is
            // set directly, which fires the success observer below.
            if (null != alipay) {
                viewModel.holder?.payWithAlipay(alipay, it!!.orderSn)
            } else if (null != wechat) {
                viewModel.holder?.payWithWechat(wechat, it!!.orderSn)
            } else {
                viewModel.holder?.getSuccessLiveData()?.value = "余额支付成功"
            }
        })
        // A result from a third-party payment is checked with queryPayResult, and loading stays
        // shown until the success or message observer hides it.
        viewModel.holder?.getResultLiveData()?.observe(this, Observer<String?> {
            hostActivity.showLoading()
            viewModel.holder?.queryPayResult(it)
        })
        viewModel.holder?.getSuccessLiveData()?.observe(this, Observer<Any> {
            hostActivity.hideLoading()
            UiUtils.showToast(hostContext, "支付成功")
            // Posts 0.0 when no reward was selected.
            RxBus.getInstance().post(RewardAddEvent(selectedReward?.money ?: 0.0))
            popBack()
        })

        viewModel.messageLiveData.observe(this, Observer<String> {
            hostActivity.hideLoading()
            UiUtils.showToast(hostContext, it)
        })
    }

    private fun initRewardList(list: ArrayList<BreakRewardEntity>) {
        // Built only once. Later calls only redraw, since the adapter already holds the list.
        if (null == rewardAdapter) {
            rewardAdapter = BreakRewardAdapter(hostContext, list, R.layout.recycler_item_break_reward)
            // Lays the amounts out in four columns.
            val manager = android.support.v7.widget.GridLayoutManager(hostContext, 4)
            rv_break_reward.layoutManager = manager
            rewardAdapter?.selectedMoney = rewardAmount
            rv_break_reward.adapter = rewardAdapter
            rewardAdapter?.onItemClickListener = object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val reward = rewardAdapter?.getItem(position) as BreakRewardEntity?
                    if (selectedReward?.money != reward?.money) {
                        // Clears the old selection flag before setting the new one, so only one
                        // item shows as selected after the redraw.
                        selectedReward?.isSelected = false
                        reward?.isSelected = true
                        rewardAdapter?.notifyDataSetChanged()
                        selectedReward = reward
                        tv_right_title.isEnabled = true
                        // For example, with rewardAmount 10.0 and a pick of 30.0, this shows 20.0
                        // as the amount still to pay.
                        UiUtils.showToast(hostContext, "您还需支付${(selectedReward?.money ?: 0.0) - rewardAmount}金币")
                    }
                }
            }
        } else {
            rewardAdapter?.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_title_back -> popBack()
            R.id.tv_right_title -> {
                hostActivity.showLoading()
                // Shows loading first, because the message observer is what hides it again if the
                // call reports an error.
                viewModel.submitRating(breakId, selectedReward?.money)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

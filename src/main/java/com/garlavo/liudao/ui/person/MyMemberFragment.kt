/*
 * Shows the membership screen and runs the purchase of a membership group. Member info from the
 * view model switches between the opened and not-opened layouts, fills the usage counters and the
 * submit button's monthly price, and builds a horizontal list of groups whose selection changes
 * that price. Submitting requests pay info for the selected group; a PayDialog sends the chosen
 * order, which is then paid by Alipay, WeChat or balance. A successful payment calls openVip and
 * reloads member info. The observers that end a request hide the activity's loading indicator that
 * the preceding step showed.
 */
package com.garlavo.liudao.ui.person

import android.arch.lifecycle.Observer
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.MemberGroupAdapter
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.formatChineseDate
import com.garlavo.liudao.formatDecimal
import com.garlavo.liudao.model.entity.MemberInfoEntity
import com.garlavo.liudao.model.entity.OrderPayEntity
import com.garlavo.liudao.model.entity.OrderPayInfoEntity
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.PayDialog
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.router.RouteRegistry
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_my_member.*

class MyMemberFragment : LifecycleFragment<MemberViewModel>(), View.OnClickListener {

    // The title bar's left button pops this fragment, and the agreement text and submit button
    // both go to onClick.
    override fun setupView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pop()
            }
        })
        tv_member_agreement.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
    }

    // The result of this request arrives through the memberInfo observer set up in initView.
    override fun loadData(savedInstanceState: Bundle?) {
        super.loadData(savedInstanceState)
        viewModel.loadMemberInfo()
    }

    override fun initView() {
        // Loading is hidden before the null check, so a null info still ends the spinner but
        // leaves the views unchanged.
        viewModel.memberInfo.observe(this, Observer<MemberInfoEntity> { info ->
            baseActivity.hideLoading()
            info?.apply {
                // Only an is_vip of 1 counts as a member; any other value shows the not-opened
                // layout.
                val isMember = this.is_vip == 1
                setVisible(ll_not_opened, !isMember)
                setVisible(ll_has_opened, isMember)
                // expiry is stored in seconds
                tv_expire_day.text = String.format("有效期至%1\$s", formatChineseDate(this.vip_expire * 1000))
                // Counters read as used over total, for example cost 3 and total 10 give "3/10",
                // and are visible only to members.
                val album = this.privileges?.album
                setVisible(tv_free_use, isMember)
                tv_free_use.text = String.format("%1\$s/%2\$s", album?.cost, album?.total)
                val review = this.privileges?.review
                setVisible(tv_review_use, isMember)
                tv_review_use.text = String.format("%1\$s/%2\$s", review?.cost, review?.total)
                val group = viewModel.getSelectedGroup()
                // Type 2 appends the selected group's monthly price: members see
                // continue_show_amount, others show_amount; any other type shows the plain label.
                btn_submit.text = if (this.button_display_type == 2) {
                    "立即开通（${if (isMember) group?.continue_show_amount.formatDecimal() else group?.show_amount.formatDecimal()}元/月）"
                } else {
                    "立即开通"
                }
                // Membership is passed as the continuous flag, so the list and its click listener
                // use the renewal price for members.
                initMemberGroups(isMember, this.meals_display_type)
            }
        })
        // The dialog's submit sends the chosen order type and coupon with the same "500" code that
        // the submit button uses, showing loading until the order arrives.
        viewModel.payment.orderPayInfo.observe(this, Observer<OrderPayInfoEntity> { info ->
            baseActivity.hideLoading()
            PayDialog(fragmentContext)
                    .build()
                    .setPayInfo(info)
                    .setOnSubmitListener(object : PayDialog.OnSubmitListener {
                        override fun onSubmit(orderTypeNumber: String?, couponCode: String?) {
                            baseActivity.showLoading()
                            viewModel.payment.loadOrderPay("500", orderTypeNumber, couponCode)
                        }
                    })
                    .setCanceledOnTouchOutside(true)
                    .show()
        })
        // An Alipay payload is used before a WeChat one; when neither is present, the order counts
        // as paid from balance and success is posted directly, without a result query.
        viewModel.payment.getOrderPayLiveData().observe(this, Observer<OrderPayEntity> { entity ->
            baseActivity.hideLoading()
            val aliPay = entity?.aliPay
            val wxPay = entity?.wxPay
            if (aliPay != null) {
                viewModel.payment.payWithAlipay(aliPay, entity?.orderSn)
            } else if (wxPay != null) {
                viewModel.payment.payWithWechat(wxPay, entity?.orderSn)
            } else {
                viewModel.payment.getSuccessLiveData().value = "余额支付成功"
            }
        })
        // A third-party payment result is checked with queryPayResult; loading stays until success
        // or a message arrives.
        viewModel.payment.getResultLiveData().observe(this, Observer<String> { resultStatus ->
            baseActivity.showLoading()
            viewModel.payment.queryPayResult(resultStatus)
        })
        // After the toast, loading is shown again while the membership is opened and member info
        // reloaded; the memberInfo observer hides it.
        viewModel.payment.getSuccessLiveData().observe(this, Observer { message ->
            baseActivity.hideLoading()
            UiUtils.showToast(fragmentContext, "支付成功")
            baseActivity.showLoading()
            viewModel.openVip()
            viewModel.loadMemberInfo()
        })
        // The payment's own failures (no WeChat, cancelled, not paid yet) end the loading the same way.
        viewModel.payment.messageLiveData.observe(this, Observer<String> { message ->
            baseActivity.hideLoading()
            UiUtils.showToast(fragmentContext, message)
        })
        // Errors from the view model's own requests, such as loading member info, end the loading
        // and are shown as a toast.
        viewModel.messageLiveData.observe(this, Observer<String> { message ->
            baseActivity.hideLoading()
            UiUtils.showToast(fragmentContext, message)
        })
    }

    // Created on the first member info and kept, so later refreshes only update flags and redraw.
    private var memberGroupAdapter: MemberGroupAdapter? = null

    // The first call sets up the layout manager, item spacing, adapter and click listener; later
    // calls only update the continuous and price-type flags and redraw.
    private fun initMemberGroups(continuous: Boolean, priceType: Int) {
        if (memberGroupAdapter == null) {
            memberGroupAdapter = MemberGroupAdapter(fragmentContext,
                    viewModel.getMemberGroups(),
                    R.layout.recycler_item_member_group)
            val linearLayoutManager = LinearLayoutManager(fragmentContext)
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            rv_member_group.layoutManager = linearLayoutManager
            rv_member_group.addItemDecoration(object : RecyclerView.ItemDecoration() {
                // The first item gets a left inset of the adapted 40 width, and the last a right
                // inset of a quarter of it; if adaptWidth(40) gives 80 px, the first item has 80
                // on the left and the last 20 on the right.
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val index = parent.getChildLayoutPosition(view)
                    val dimen = ScreenAdapter.adaptWidth(40)
                    outRect.left = if (index == 0) {
                        dimen
                    } else {
                        0
                    }
                    if (index == (memberGroupAdapter?.itemCount ?: 0) - 1) {
                        outRect.right = dimen / 4
                    }
                }
            })
            memberGroupAdapter?.apply {
                this.setContinuous(continuous)
                this.setPriceType(priceType)
                rv_member_group.adapter = this
                this.setOnItemClickListener(MemberGroupClickListener(this, this@MyMemberFragment, continuous, priceType))
            }
        } else {
            memberGroupAdapter?.apply {
                this.setContinuous(continuous)
                this.setPriceType(priceType)
                this.notifyDataSetChanged()
            }
        }
    }

    // Handles taps on a group, keeping the selection flags, the button text and the view model's
    // selected group in step.
    class MemberGroupClickListener(private val adapter: MemberGroupAdapter,
                                   private val fragment: MyMemberFragment,
                                   private val continuous: Boolean,
                                   private val priceType: Int) : BaseRecyclerAdapter.OnItemClickListener {

        override fun onItemClick(view: View?, index: Int) {
            val group = adapter.getItem(index) as MemberInfoEntity.MemberGroup?
            if (fragment.viewModel.getSelectedGroup()?.id != group?.id) {
                // Nothing happens when the tapped group has the same id as the selected one;
                // otherwise the old group is deselected, the new one selected and the list
                // redrawn.
                fragment.viewModel.getSelectedGroup()?.isSelected = false
                group?.isSelected = true
                adapter.notifyDataSetChanged()
                val value = fragment.viewModel.memberInfo.value
                // The button text follows the same type-2 rule as the memberInfo observer, using
                // the tapped group's price.
                fragment.btn_submit.text = if (value != null && value.button_display_type == 2) {
                    "立即开通（${if (continuous) group?.continue_show_amount.formatDecimal() else group?.show_amount.formatDecimal()}元/月）"
                } else {
                    "立即开通"
                }
                // Stored last; the submit button reads this group's id when requesting pay info.
                fragment.viewModel.setSelectedGroup(group)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_member
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_member_agreement -> {
                // Opens the agreement page through the router's web route, with FragmentRouter as
                // the navigation callback.
                Router.getInstance()
                        .buildBundleRequest("liudao://web")
                        .withString("url", "https://h.app.example/web/#/article/page?id=15")
                        .callback(FragmentRouter(this))
                        .navigate()
            }
            R.id.btn_submit -> {
                // 开通会员
                baseActivity.showLoading()
                // Requests pay info for the selected group's id, which is null if no group is
                // selected; the orderPayInfo or message observer hides the loading.
                viewModel.payment.loadOrderPayInfo("500", viewModel.getSelectedGroup()?.id)
            }
        }
    }

    open class Route : RouteRegistry {
        override fun registerRoute(routes: MutableMap<String, RouteMeta>) {
            RouteMeta.of(RouteType.FRAGMENT, MyMemberFragment::class.java, "liudao://vip").apply {
                routes.put(this.path, this)
            }
        }
    }
}

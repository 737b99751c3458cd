/*
 * Shows a bottom sheet with an order's price summary and a two-column grid of payment types, and
 * reports the chosen business id and channel on submit. build() must run first: it looks up the
 * views that setPayInfo writes to through null-safe calls, so any fields set before build() are
 * silently skipped. setPayInfo fills the texts, preselects the first payment type and sets
 * channel. Taps on the grid move the selection and update channel and selectedIndex. Submit passes
 * businessId and channel to the listener and closes the dialog.
 */
package com.garlavo.liudao.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.PayTypeAdapter
import com.garlavo.liudao.formatDecimal
import com.garlavo.liudao.model.entity.OrderPayInfoEntity
import com.garlavo.liudao.model.entity.PayTypeEntity
import com.renvafen.adapter.recycler.BaseRecyclerAdapter
import com.renvafen.utils.ScreenAdapter
import com.renvafen.widget.BaseDialog

/**
 * 支付对话框
 */
class PayDialog(context: Context) : BaseDialog(context), View.OnClickListener {
    /**
     * These stay null until build() assigns them.
     */
    private var balanceView: TextView? = null
    private var titleView: TextView? = null
    private var moneyView: TextView? = null
    private var payModeView: TextView? = null
    private var reduceView: TextView? = null
    private var payTypeList: RecyclerView? = null
    private var submitListener: OnSubmitListener? = null
    /**
     * Set first from default_channel, then replaced by the first list item's channel, then by grid
     * taps.
     */
    private var channel: String? = null
    private var businessId: String? = null
    /**
     * Starts at 0 to match setPayInfo marking list[0] as selected.
     */
    private var selectedIndex: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.dialog_order_pay
    }

    fun setPayInfo(entity: OrderPayInfoEntity?): PayDialog {
        balanceView?.text = "钱包余额:%1${'$'}s".format(entity?.balance)
        titleView?.text = entity?.title
        moneyView?.text = formatDecimal(entity?.actual_price)
        // pay_mode 1 shows balance_reduce as deducted from the balance; any other mode, or a null
        // entity, shows extra as the amount still to pay.
        payModeView?.text = if (entity != null && entity.pay_mode == 1) "余额中扣除" else "还需支付"
        reduceView?.text = formatDecimal(if (entity != null && entity.pay_mode == 1) entity.balance_reduce else entity?.extra)
        channel = entity?.default_channel

        val list = entity?.list
        // With a null or empty list, no grid is rendered and channel stays default_channel.
        if (list != null && list.isNotEmpty()) {
            list[0].isSelected = true
            channel = list[0].channel
            renderPayTypes(list)
        }

        businessId = entity?.business_id

        return this
    }

    fun setOnSubmitListener(listener: OnSubmitListener?): PayDialog {
        submitListener = listener
        return this
    }

    private fun renderPayTypes(list: ArrayList<PayTypeEntity>) {
        /*
         * 渲染支付方式
         */
        val adapter = PayTypeAdapter(context, list, R.layout.recycler_item_pay_type)
        // Two columns, so even positions sit on the left and odd on the right.
        val manager = GridLayoutManager(context, 2)
        payTypeList?.layoutManager = manager
        payTypeList?.addItemDecoration(PayTypeItemDecoration())
        payTypeList?.adapter = adapter

        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Tapping the selected item again does nothing. Otherwise the old item's flag is
                // cleared and the new one set, then everything is redrawn. For example, tapping
                // position 1 while 0 is selected clears 0, selects 1 and takes item 1's channel.
                if (selectedIndex != position) {
                    val entity = adapter.getItem(position) as PayTypeEntity
                    (adapter.getItem(selectedIndex) as PayTypeEntity).isSelected = false
                    entity.isSelected = true
                    adapter.notifyDataSetChanged()
                    channel = entity.channel
                    selectedIndex = position
                }
            }
        })
    }

    fun build(): PayDialog {
        balanceView = contentView.findViewById(R.id.tv_user_balance) as TextView
        titleView = contentView.findViewById(R.id.tv_pay_title) as TextView
        moneyView = contentView.findViewById(R.id.tv_pay_money) as TextView
        payModeView = contentView.findViewById(R.id.tv_pay_mode) as TextView
        reduceView = contentView.findViewById(R.id.tv_pay_reduce) as TextView
        payTypeList = contentView.findViewById(R.id.rv_pay_type) as RecyclerView

        contentView.findViewById<ImageView>(R.id.iv_dialog_cancel).setOnClickListener(this)
        contentView.findViewById<Button>(R.id.btn_submit).setOnClickListener(this)

        // Unlike setPayInfo, this creates a plain Dialog anchored to the bottom-start corner with
        // no offset and full width.
        dialog = Dialog(context, R.style.ActionSheetDialogStyle)
        dialog.setContentView(contentView)
        val window = dialog.window
        if (window != null) {
            window.setGravity(Gravity.BOTTOM or Gravity.START)
            val lp = window.attributes
            lp.x = 0
            lp.y = 0
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = lp
        }

        return this
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_submit -> {
                // Either value may be null if setPayInfo got null or no channel; the dialog closes
                // after the callback.
                submitListener?.onSubmit(businessId, channel)
                dismiss2()
            }
            R.id.iv_dialog_cancel -> {
                dismiss2()
            }
        }
    }

    /*
     * 自定义RecyclerView分割线
     */
    private class PayTypeItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Left-column items get a left inset of 40 and right-column items a negative 10, both
            // scaled by ScreenAdapter.adaptWidth. Every item gets a top gap of 26 scaled by
            // adaptHeight.
            if (parent.getChildLayoutPosition(view) % 2 == 0) {
                outRect.left = ScreenAdapter.adaptWidth(40)
            } else {
                outRect.left = -ScreenAdapter.adaptWidth(10)
            }
            outRect.top = ScreenAdapter.adaptHeight(26)
        }
    }

    /**
     * Declared as a fun interface so callers can pass a lambda.
     */
    fun interface OnSubmitListener {
        fun onSubmit(businessId: String?, channel: String?)
    }
}

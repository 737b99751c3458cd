/*
 * Shows the details of one red packet message: sender, remark, amount, status and, once the packet
 * is received, the receiver and the time. initView reads the sender and receiver IDs, the message
 * time and the RedPacketAttachment from the arguments bundle. initData then fills the views from
 * those fields, so it depends on initView having run. The status line differs for the sender and
 * the receiver. The status bar is light only while the page is visible.
 */
package com.garlavo.liudao.ui.chat

import android.os.Bundle
import android.widget.LinearLayout
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.formatDecimal
import com.garlavo.liudao.formatSlashDateTime
import com.garlavo.liudao.nim.RedPacketAttachment
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.setVisible
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.Router
import com.renvafen.utils.StatusBarUtil
import com.netease.nimui.userinfo.UserInfoBinder
import kotlinx.android.synthetic.main.fragment_rp_receive.*

/**
 * @Description 红包领取详情界面
 */
class RPReceiveFragment : BaseFragment() {

    private var fromId: String? = null
    private var toId: String? = null
    // Send time in the same milliseconds as System.currentTimeMillis. A missing value gives 0,
    // which makes an unreceived packet count as timed out.
    private var msgTime: Long = 0
    private var attachment: RedPacketAttachment? = null

    override fun getLayoutId(): Int = R.layout.fragment_rp_receive

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView(savedInstanceState: Bundle?) {
        val statusBarHeight = StatusBarUtil.getStatusBarHeight(mContext)
        (title_bar.layoutParams as LinearLayout.LayoutParams).topMargin = statusBarHeight
        title_bar.setLeftLayoutClickListener { onBackClick() }
        fromId = arguments?.getString("from_id")
        toId = arguments?.getString("to_id")
        msgTime = arguments?.getLong("msg_time") ?: 0
        // A missing attachment leaves the remark and receive time blank in initData.
        attachment = arguments?.getSerializable("rp_attachment") as RedPacketAttachment?
        tv_rp_status.setOnClickListener {
            // Only the receiver is routed to the wallet. For anyone else the click does nothing.
            if (LocalDataCache.isCurrentUser(toId)) {
                Router.getInstance()
                        .buildRequest("liudao://wallet")
                        .setCallback(FragmentRouter(this))
                        .navigate()
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        UserInfoBinder(mContext, fromId, iv_give_avatar, tv_give_name)
                .setAvatarStyle(2)
                .setDefaultAvatar(R.drawable.ic_user_avatar_default)
                .bind()
        tv_rp_remark.text = attachment?.remark
        tv_rp_money.text = attachment?.money.formatDecimal()
        val received = attachment?.isReceived ?: false
        if (LocalDataCache.isCurrentUser(fromId)) {
            // Timeout means more than 86,400,000 ms (24 hours) have passed. For example, an
            // unreceived packet sent 25 hours ago shows the refund text.
            val timeout = System.currentTimeMillis() - msgTime > 1000L * 60 * 60 * 24
            tv_rp_status.text = if (received) "对方已领取" else if (timeout) "对方超时未领取，已退回你的余额" else "等待对方领取"
        } else {
            // setBounds is required because setCompoundDrawables draws the drawable with whatever
            // bounds it already has.
            val drawable = resources.getDrawable(R.drawable.ic_arrow_next_yellow)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            tv_rp_status.setCompoundDrawables(null, null, drawable, null)
            tv_rp_status.text = "已存入红包收益，查看"
        }
        // The receiver row is visible only when the packet is received, though it is still bound
        // below either way.
        ll_receive_info.setVisible(received)
        UserInfoBinder(mContext, toId, iv_receive_avatar, tv_receive_name)
                .setAvatarStyle(2)
                .setDefaultAvatar(R.drawable.ic_user_avatar_default)
                .bind()
        tv_receive_time.text = attachment?.receivedTime?.formatSlashDateTime()
        tv_receive_money.text = attachment?.money.formatDecimal()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Turns the light status bar off when hidden, matching onSupportVisible turning it on.
        StatusBarUtil.setLightStatusBar(mActivity, false)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        StatusBarUtil.setLightStatusBar(mActivity, true)
    }

    companion object {

        fun newInstance(args: Bundle): RPReceiveFragment {
            // Expects the keys from_id, to_id, msg_time and a Serializable rp_attachment in args.
            return RPReceiveFragment().apply { arguments = args }
        }
    }
}

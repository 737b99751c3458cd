package com.garlavo.liudao.ui.team.p2p

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds.ViewId
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.computationToMainThread
import com.garlavo.liudao.formatCompactDateTime
import com.garlavo.liudao.model.EventP2PStatus
import com.garlavo.liudao.model.entity.TeamP2PListEntity
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.DateTimePickerDialog
import com.garlavo.liudao.widget.QuickReplyDialog
import com.garlavo.liudao.widget.RefuseReasonDialog
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteRegistry
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AlertDialog
import com.renvafen.widget.AppTitleBar
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * 私局详情页面
 */
class TeamP2PDetailFragment : LifecycleFragment<TeamP2PViewModel>(), View.OnClickListener {
    @JvmField
    var teamId: String? = null
    private var teamEntity: TeamP2PListEntity? = null

    override fun getLayoutId(): Int = R.layout.fragment_team_p2p_detail

    override fun onInitView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        requireView().findViewById<AppTitleBar>(ViewId.title_bar)
                .setLeftLayoutClickListener {
                    pop()
                }

        Router.getInstance().inject(this)

        requireView().findViewById<ImageView>(ViewId.iv_from_avatar).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewId.iv_to_avatar).setOnClickListener(this)
        requireView().findViewById<Button>(ViewId.btn_menu_left).setOnClickListener(this)
        requireView().findViewById<Button>(ViewId.btn_menu_middle).setOnClickListener(this)
        requireView().findViewById<Button>(ViewId.btn_menu_right).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewId.tv_select_date).setOnClickListener(this)
    }

    override fun onLazyLoad(savedInstanceState: Bundle?) {
        super.onLazyLoad(savedInstanceState)
        viewModel.loadTeamP2PList(teamId)
    }

    override fun onNewBundle(args: Bundle?) {
        super.onNewBundle(args)
        viewModel.loadTeamP2PList(teamId, true)
    }

    private var timerSubscription: Disposable? = null
    override fun initView() {
        viewModel.p2pList?.observe(this, DataObserver(this))
        viewModel.eventLiveData.observe(this, Observer {
            _mActivity.dismissLoading()
            UiUtils.showToast(context, "提交成功")
            viewModel.loadTeamP2PList(teamId, refresh = true)
        })
        viewModel.messageLiveData.observe(this, Observer {
            _mActivity.dismissLoading()
            UiUtils.showToast(context, it)
        })
    }

    private fun disposeTimer() {
        timerSubscription?.dispose()
        timerSubscription = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposeTimer()
    }


    private class DataObserver(private val f: TeamP2PDetailFragment) : Observer<TeamP2PListEntity>,
            Consumer<Long> {
        private val fragment = f
        private var team: TeamP2PListEntity? = null
        private var isFromUser: Boolean = false
        private var teamStatus = 0
        private var _dateTime: Long = 0
        override fun onChanged(data: TeamP2PListEntity?) {
            if (null == data) return
            isFromUser = data.type == 1
            team = data
            teamStatus = data.team_status
            _dateTime = data.date_time_unix
            UiUtils.loadImageWithTwoTransforms(fragment.context, fragment.view?.findViewById(ViewId.iv_from_avatar),
                    data.invitor_headimg,
                    R.drawable.ic_user_avatar_default,
                    3, 0xFFFCFCFC.toInt())
            UiUtils.loadImageWithTwoTransforms(fragment.context, fragment.view?.findViewById(ViewId.iv_to_avatar),
                    data.invitee_headimg,
                    R.drawable.ic_user_avatar_default,
                    3, 0xFFFCFCFC.toInt())

            fragment.view?.findViewById<TextView>(ViewId.tv_team_title)?.apply {
                text = data.team_status_action
            }
            fragment.view?.findViewById<TextView>(ViewId.tv_team_summary)?.apply {
                text = data.desc
            }

            val showCountdown: Boolean = when (teamStatus) {
                EventP2PStatus.STATUS_INVITED, EventP2PStatus.STATUS_ACCEPTED_INVITEE_APPLY_CHANGE_TIME, EventP2PStatus.STATUS_ACCEPTED_INVITEE_CANCEL, EventP2PStatus.STATUS_ACCEPTED_INVITER_CANCEL -> {
                    _dateTime != 0L
                }
                else -> false
            }

            fragment.view?.findViewById<TextView>(ViewId.tv_expire_date)?.apply {
                setVisible(this, showCountdown)
            }

            fragment.disposeTimer()
            if (showCountdown) {
                fragment.timerSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                        .computationToMainThread()
                        .subscribe(this)
            }

            fragment.view?.findViewById<TextView>(ViewId.tv_team_status)?.apply {
                text = data.team_status_desc
            }
            fragment.view?.findViewById<TextView>(ViewId.tv_team_date)?.apply {
                text = String.format("时间 : %1\$s", if (_dateTime == 0L) "时间再议" else data.date_time)
            }
            fragment.view?.findViewById<TextView>(ViewId.tv_select_date)?.let {
                setVisible(it, isFromUser && teamStatus == EventP2PStatus.STATUS_INVITED && _dateTime == 0L)
            }
            fragment.view?.findViewById<TextView>(ViewId.tv_team_city)?.apply {
                text = String.format("地点 : %1\$s", data.city_name)
            }
            fragment.view?.findViewById<TextView>(ViewId.tv_team_theme)?.apply {
                text = String.format("主题 : %1\$s", data.theme)
            }
            fragment.view?.findViewById<TextView>(ViewId.tv_gift_amount)?.apply {
                text = String.format("×%1\$s", data.gift_num)
            }
            fragment.view?.findViewById<TextView>(ViewId.tv_team_safe)?.apply {
                text = if (isFromUser) "诚意玫瑰作为赴约保障，最终是否送出需你确认"
                else "对方需在组队开始1小时内送出诚意玫瑰，超时自动送出"
            }

            fragment.view?.findViewById<LinearLayout>(ViewId.ll_team_refund)?.apply {
                setVisible(this, isFromUser)
            }
            fragment.view?.findViewById<LinearLayout>(ViewId.ll_team_redress)?.apply {
                setVisible(this, !isFromUser)
            }

            fragment.view?.findViewById<Button>(ViewId.btn_menu_left)?.apply {
                setVisible(this, false)
            }
            fragment.view?.findViewById<Button>(ViewId.btn_menu_middle)?.apply {
                setVisible(this, false)
            }
            fragment.view?.findViewById<Button>(ViewId.btn_menu_right)?.apply {
                setVisible(this, false)
            }
            when (teamStatus) {
                EventP2PStatus.STATUS_ACCEPTED_INVITEE_CANCEL -> if (isFromUser) {
                    fragment.view?.findViewById<Button>(ViewId.btn_menu_left)?.apply {
                        setVisible(this, true)
                        text = "不同意取消"
                    }
                    fragment.view?.findViewById<Button>(ViewId.btn_menu_right)?.apply {
                        setVisible(this, true)
                        text = "同意取消"
                    }
                }
                EventP2PStatus.STATUS_ACCEPTED_INVITER_CANCEL -> if (!isFromUser) {
                    fragment.view?.findViewById<Button>(ViewId.btn_menu_left)?.apply {
                        setVisible(this, true)
                        text = "不同意取消"
                    }
                    fragment.view?.findViewById<Button>(ViewId.btn_menu_right)?.apply {
                        setVisible(this, true)
                        text = "同意取消"
                    }
                }
                EventP2PStatus.STATUS_INVITED -> if (isFromUser) {
                    fragment.view?.findViewById<Button>(ViewId.btn_menu_left)?.apply {
                        setVisible(this, true)
                        text = "取消组队"
                    }
                } else {
                    fragment.view?.findViewById<Button>(ViewId.btn_menu_left)?.apply {
                        setVisible(this, true)
                        text = "拒绝"
                    }
                    if (_dateTime == 0L) {
                        fragment.view?.findViewById<Button>(ViewId.btn_menu_right)?.apply {
                            setVisible(this, true)
                            text = "有意向，协商时间"
                        }
                    } else {
                        fragment.view?.findViewById<Button>(ViewId.btn_menu_middle)?.apply {
                            setVisible(this, true)
                            text = "协商改时间"
                        }
                        fragment.view?.findViewById<Button>(ViewId.btn_menu_right)?.apply {
                            setVisible(this, true)
                            text = "接受"
                        }
                    }
                }
                EventP2PStatus.STATUS_ACCEPTED_INVITER_ACCEPTED_CHANGE_TIME, EventP2PStatus.STATUS_ACCEPTED -> if (isFromUser) {
                    fragment.view?.findViewById<Button>(ViewId.btn_menu_left)?.apply {
                        setVisible(this, true)
                        text = "取消组队"
                    }
                    fragment.view?.findViewById<Button>(ViewId.btn_menu_right)?.apply {
                        setVisible(this, true)
                        text = "确认送出礼物"
                    }
                } else {
                    fragment.view?.findViewById<Button>(ViewId.btn_menu_left)?.apply {
                        setVisible(this, true)
                        text = "取消组队"
                    }
                }
                EventP2PStatus.STATUS_FINISH_GIFT_GIVEN -> {
                    val currentTime = System.currentTimeMillis() / 1000
                    if (team != null && team?.is_reported == 1 && currentTime - _dateTime < 3 * 24 * 3600) {
                        fragment.view?.findViewById<Button>(ViewId.btn_menu_left)?.apply {
                            setVisible(this, true)
                            text = "举报"
                        }
                    }
                }
                EventP2PStatus.STATUS_FINISH_HANDLE_WAITING -> if (isFromUser) {
                    fragment.view?.findViewById<Button>(ViewId.btn_menu_left)?.apply {
                        setVisible(this, true)
                        text = "不送出礼物"
                    }
                    fragment.view?.findViewById<Button>(ViewId.btn_menu_right)?.apply {
                        setVisible(this, true)
                        text = "确认送出礼物"
                    }
                }
                EventP2PStatus.STATUS_ACCEPTED_INVITEE_APPLY_CHANGE_TIME -> if (isFromUser) {
                    fragment.view?.findViewById<Button>(ViewId.btn_menu_left)?.apply {
                        setVisible(this, true)
                        text = "不同意，取消组队"
                    }
                    fragment.view?.findViewById<Button>(ViewId.btn_menu_right)?.apply {
                        setVisible(this, true)
                        text = "同意修改"
                    }
                }
            }

            fragment.teamEntity = data
        }

        @Throws(Exception::class)
        override fun accept(t: Long) {
            team?.let {
                it.left_time--
                if (it.left_time <= 0) {
                    fragment.disposeTimer()
                    fragment.viewModel.loadTeamP2PList(fragment.teamId, refresh = true)
                    return
                }

                val hour = (it.left_time / 3600).toInt()
                val min = ((it.left_time - hour * 3600) / 60).toInt()
                val sec = (it.left_time - hour * 3600 - min * 60).toInt()

                fragment.view?.findViewById<TextView>(ViewId.tv_expire_date)?.apply {
                    text = String.format("%1\$s:%2\$s:%3\$s",
                            if (hour < 10) "0$hour" else "$hour",
                            if (min < 10) "0$min" else "$min",
                            if (sec < 10) "0$sec" else "$sec")
                }
            }
        }

    }

    override fun onClick(v: View) {
        val isFromUser: Boolean = this.teamEntity?.type == 1
        val teamStatus: Int = this.teamEntity?.team_status ?: 0
        val dateTime: Long = this.teamEntity?.date_time_unix ?: 0
        when (v.id) {
            R.id.iv_from_avatar -> {
                Router.getInstance().buildBundleRequest("liudao://user/home")
                        .withString("user_id", this.teamEntity?.invitor)
                        .setCallback(FragmentRouter(this))
                        .navigate()
            }
            R.id.iv_to_avatar -> {
                Router.getInstance().buildBundleRequest("liudao://user/home")
                        .withString("user_id", this.teamEntity?.invitee)
                        .setCallback(FragmentRouter(this))
                        .navigate()
            }
            R.id.btn_menu_left -> {
                when (teamStatus) {
                    EventP2PStatus.STATUS_ACCEPTED_INVITER_CANCEL -> {
                        AlertDialog(context)
                                .create()
                                .setMessage("对方已取消组队，若你不同意，对方送出的礼物将作为你的补偿，且平台会扣除对方的信用值。")
                                .setNegativeButton("再想想", null)
                                .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        _mActivity.showLoading()
                                        viewModel.handleCancel(teamId, 2)
                                    }
                                })
                                .setCanceledOnTouchOutside(true)
                                .show()
                    }
                    EventP2PStatus.STATUS_ACCEPTED_INVITEE_CANCEL -> {
                        AlertDialog(context)
                                .create()
                                .setMessage("对方已取消组队，若你不同意，礼物将以余额形式退回，且平台会扣除对方的信用值。")
                                .setNegativeButton("再想想", null)
                                .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        _mActivity.showLoading()
                                        viewModel.handleCancel(teamId, 2)
                                    }
                                })
                                .setCanceledOnTouchOutside(true)
                                .show()
                    }
                    EventP2PStatus.STATUS_ACCEPTED_INVITEE_APPLY_CHANGE_TIME -> {
                        AlertDialog(context)
                                .create()
                                .setMessage("若不同意修改时间，组队将自动取消，礼物会以余额形式退回。")
                                .setNegativeButton("再想想", null)
                                .setPositiveButton("取消组队", object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        _mActivity.showLoading()
                                        viewModel.handleChangeApply(teamId, 2)
                                    }
                                })
                                .setCanceledOnTouchOutside(true)
                                .show()
                    }
                    EventP2PStatus.STATUS_ACCEPTED, EventP2PStatus.STATUS_ACCEPTED_INVITER_ACCEPTED_CHANGE_TIME -> {
                        if (dateTime - System.currentTimeMillis() / 1000 <= 10 * 60) {
                            UiUtils.showToast(context, "组队即将开始，无法取消")
                        } else if (isFromUser) {
                            AlertDialog(context)
                                    .create()
                                    .setMessage("单方面取消即取消成功，若对方不愿意取消，将扣除你的信用值且组队礼物将全部赠予对方用于补偿，信用值过低时将无法进行组队。")
                                    .setNegativeButton("再想想", null)
                                    .setPositiveButton("取消组队", object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            _mActivity.showLoading()
                                            viewModel.cancel(teamId)
                                        }
                                    })
                                    .setCanceledOnTouchOutside(true)
                                    .show()
                        } else {
                            AlertDialog(context)
                                    .create()
                                    .setMessage("单方面取消即取消成功，若对方不愿意取消，将扣除你的信用值，信用值过低时将无法进行组队。")
                                    .setNegativeButton("再想想", null)
                                    .setPositiveButton("取消组队", object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            _mActivity.showLoading()
                                            viewModel.cancel(teamId)
                                        }
                                    })
                                    .setCanceledOnTouchOutside(true)
                                    .show()
                        }
                    }
                    EventP2PStatus.STATUS_INVITED -> {
                        if (isFromUser) AlertDialog(context)
                                .create()
                                .setMessage("组队取消后，礼物将退回至金币余额（主动取消需扣10%金币" + (if (teamEntity?.history_cancel_teamp2p == 1) "" else "，首次免费") + "）")
                                .setNegativeButton("再想想", null)
                                .setPositiveButton("取消组队", object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        _mActivity.showLoading()
                                        viewModel.cancel(teamId)
                                    }
                                })
                                .setCanceledOnTouchOutside(true)
                                .show()
                        else RefuseReasonDialog(context)
                                .buildDialog()
                                .setRefuseReasons(teamEntity?.refuse_reason)
                                .setRefuseListener(object : RefuseReasonDialog.RefuseListener {
                                    override fun onRefuse(reason: String?) {
                                        _mActivity.showLoading()
                                        viewModel.confirmInvite(teamId, 2, reason)
                                    }
                                })
                                .setCanceledOnTouchOutside(false)
                                .show()
                    }
                    EventP2PStatus.STATUS_FINISH_HANDLE_WAITING -> {
                        Router.getInstance().buildBundleRequest("liudao://team/complaint")
                                .withInt("business_type", 1)
                                .withString("team_id", teamId)
                                .setCallback(FragmentRouter(this))
                                .navigate()
                    }
                    EventP2PStatus.STATUS_FINISH_GIFT_GIVEN -> {
                        Router.getInstance().buildBundleRequest("liudao://team/complaint")
                                .withString("team_id", teamId)
                                .setCallback(FragmentRouter(this))
                                .navigate()
                    }
                }
            }
            R.id.btn_menu_middle -> {
                when (teamStatus) {
                    EventP2PStatus.STATUS_INVITED -> {
                        DateTimePickerDialog(context)
                                .build()
                                .setTitle("若对方同意，将自动接受组队")
                                .setListener(object : DateTimePickerDialog.OnTimeSelectListener {
                                    override fun onTimeSelected(time: Long) {
                                        if (time < System.currentTimeMillis()) {
                                            UiUtils.showToast(context, "请选择大于当前时间")
                                        } else {
                                            if ((time / 1000).toLong() == dateTime) {
                                                UiUtils.showToast(context, "该时间与组队时间一致，请重新选择")
                                            } else {
                                                _mActivity.showLoading()
                                                viewModel.changeTime(teamId, time.formatCompactDateTime())
                                            }
                                        }
                                    }
                                })
                                .setCanceledOnTouchOutside(true)
                                .show()
                    }
                }
            }
            R.id.btn_menu_right -> {
                when (teamStatus) {
                    EventP2PStatus.STATUS_ACCEPTED_INVITEE_CANCEL -> {
                        AlertDialog(context)
                                .create()
                                .setMessage("同意取消后，礼物将以余额形式退回。")
                                .setNegativeButton("再想想", null)
                                .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        _mActivity.showLoading()
                                        viewModel.handleCancel(teamId, 1)
                                    }
                                })
                                .setCanceledOnTouchOutside(true)
                                .show()
                    }
                    EventP2PStatus.STATUS_ACCEPTED_INVITER_CANCEL -> {
                        AlertDialog(context)
                                .create()
                                .setMessage("同意取消后，礼物将退还给对方。")
                                .setNegativeButton("再想想", null)
                                .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        _mActivity.showLoading()
                                        viewModel.handleCancel(teamId, 1)
                                    }
                                })
                                .setCanceledOnTouchOutside(true)
                                .show()
                    }
                    EventP2PStatus.STATUS_ACCEPTED_INVITEE_APPLY_CHANGE_TIME -> {
                        AlertDialog(context)
                                .create()
                                .setMessage("若同意修改时间，组队将自动接受")
                                .setNegativeButton("再想想", null)
                                .setPositiveButton("同意修改", object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        _mActivity.showLoading()
                                        viewModel.handleChangeApply(teamId, 1)
                                    }
                                })
                                .setCanceledOnTouchOutside(true)
                                .show()
                    }
                    EventP2PStatus.STATUS_ACCEPTED, EventP2PStatus.STATUS_ACCEPTED_INVITER_ACCEPTED_CHANGE_TIME, EventP2PStatus.STATUS_FINISH_HANDLE_WAITING -> {
                        AlertDialog(context)
                                .create()
                                .setMessage("礼物送出进入对方账户后，有3天的冻结期，若有纠纷可在冻结期内向平台投诉，投诉核实后将追回礼物。")
                                .setNegativeButton("再想想", null)
                                .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        _mActivity.showLoading()
                                        viewModel.handleGift(teamId, 1)
                                    }
                                })
                                .setCanceledOnTouchOutside(true)
                                .show()
                    }
                    EventP2PStatus.STATUS_INVITED -> {
                        if (dateTime == 0L) {
                            QuickReplyDialog(context)
                                    .initDialog()
                                    .setHint("告诉对方你的时间安排；或者问一问对方什么时间方便")
                                    .setReplyListener(object : QuickReplyDialog.OnReplyListener {
                                        override fun onReplySubmitted(content: String) {
                                            val userId = teamEntity?.invitor
                                            val helper = viewModel.createSendMsgHelper(userId)
                                            helper.sendText(content)
                                            helper.sendTip("你表达了组队意愿，请协商组队时间\$\$\$对方表达了组队意愿，请协商组队时间")
                                        }
                                    })
                                    .setCanceledOnTouchOutside(false)
                                    .show()
                        } else AlertDialog(context)
                                .create()
                                .setMessage("当组队结束后对方完成确认，礼物才会最终收到。")
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton("接受邀请", object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        _mActivity.showLoading()
                                        viewModel.confirmInvite(teamId, 1)
                                    }
                                })
                                .setCanceledOnTouchOutside(true)
                                .show()
                    }
                }
            }
            R.id.tv_select_date -> {
                DateTimePickerDialog(context)
                        .build()
                        .setTitle("选择组队时间")
                        .setListener(object : DateTimePickerDialog.OnTimeSelectListener {
                            override fun onTimeSelected(time: Long) {
                                if (time < System.currentTimeMillis()) {
                                    UiUtils.showToast(context, "请选择大于当前时间")
                                } else {
                                    _mActivity.showLoading()
                                    viewModel.setDateTime(teamId, time.formatCompactDateTime())
                                }
                            }
                        })
                        .setCanceledOnTouchOutside(true)
                        .show()
            }
        }
    }

    // Registers this page under its router path
    class Route : RouteRegistry {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            var meta = RouteMeta.of(RouteType.FRAGMENT, TeamP2PDetailFragment::class.java, "liudao://team/p2p/detail")
            routeMap.put(meta.path, meta)
        }
    }

    // Copies the router arguments into the fragment
    class Param : ParamBinder {
        override fun bindParam(target: Any?) {
            var self = target as TeamP2PDetailFragment
            self.teamId = self.arguments!!.getString("team_id")
        }
    }
}

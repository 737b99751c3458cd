/*
 * Shows one two-person team event and turns the user's taps into presenter requests for that
 * event. The event id comes from the fragment arguments in viewCreate, and the first load starts
 * once the enter animation ends. Each TeamP2PListEntity the presenter publishes redraws the whole
 * screen, restarts the countdown, picks which of the three menu buttons are visible and with what
 * labels, and is then stored in entity. onClick reads that stored entity to choose a dialog from
 * the same status and sender values, so the buttons and their actions stay in step. Every submit
 * shows loading first; a success or error callback hides it, and a success also reloads the
 * detail.
 */
package com.garlavo.liudao.ui.events

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.garlavo.liudao.R
import com.renvafen.utils.UiUtils
import com.garlavo.liudao.ViewUtils
import com.garlavo.liudao.base.BasePresenter
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.base.MVVMFragment
import com.garlavo.liudao.base.RxSchedulers
import com.garlavo.liudao.model.entity.TeamP2PListEntity
import com.garlavo.liudao.nim.ImSessionMessage
import com.garlavo.liudao.ui.dynamic.UserHomeFragment
import com.garlavo.liudao.widget.DatePickerDialog
import com.garlavo.liudao.widget.MessageInputDialog
import com.garlavo.liudao.widget.ReasonPickerDialog
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.AppTitleBar
import com.renvafen.widget.MessageDialog
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Relies on MVVMFragment to create the presenter through createPresenter and then call
 * onPresenterReady, where all observers are attached.
 */
class EventP2PDetailFragment : MVVMFragment(), View.OnClickListener {

    /**
     * Set once in viewCreate and passed to every presenter call; it is never reassigned from later
     * bundles.
     */
    private var eventId: String? = null
    /**
     * Latest event published by the presenter, or null before the first one arrives; click
     * handling reads it rather than the views.
     */
    private var entity: TeamP2PListEntity? = null

    /**
     * Handle of the running per-second countdown; at most one is kept, because every redraw and
     * teardown disposes the old one first.
     */
    private var disposable: Disposable? = null

    override val layoutId: Int
        get() = R.layout.fragment_event_p2p_detail

    /**
     * Only wires listeners here; the views get their content later from the eventData observer.
     */
    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        // The title bar's left area pops this fragment off the stack.
        requireView().findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pop()
            }
        })

        // The !! throws if the fragment was created without arguments; if the bundle lacks
        // "event_id", eventId stays null and is passed through as null.
        eventId = arguments!!.getString("event_id")

        // The three menu buttons share one listener and are told apart by view id and the current
        // status in onClick.
        requireView().findViewById<ImageView>(R.id.iv_from_avatar).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_to_avatar).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_menu_left).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_menu_middle).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_menu_right).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_select_date).setOnClickListener(this)
    }

    /**
     * Delegates to createEventPresenter so the concrete presenter type is built in one place.
     */
    override fun createPresenter(): BasePresenter? {
        return createEventPresenter()
    }

    /**
     * Casts the presenter once for the observers; if it is null or another type, the safe cast
     * yields null and null sources are passed to observe.
     */
    override fun onPresenterReady() {
        super.onPresenterReady()

        val presenter = this.presenter as EventP2PPresenter?
        observe(presenter?.eventData(), object : DataCallback<TeamP2PListEntity> {
            // A null event is ignored, so the screen keeps its previous content and entity keeps
            // its previous value.
            override fun onChanged(event: TeamP2PListEntity?) {
                if (event == null) return
                // A type of 1 is treated as the sending side; any other value, including missing
                // data, counts as the receiving side.
                val sender = event.type == 1
                val status = event.team_status
                // Read as Unix seconds, since it is compared with System.currentTimeMillis() /
                // 1000 elsewhere; 0 means no time has been set.
                val timestamp = event.date_time_unix

                UiUtils.loadImage(appContext, requireView().findViewById(R.id.iv_from_avatar), event.invitor_headimg, R.drawable.ic_user_avatar_default)
                UiUtils.loadImageSized(appContext, requireView().findViewById(R.id.iv_to_avatar), event.invitee_headimg, R.drawable.ic_user_avatar_default, 4, 0xFFFFFFFF.toInt())

                requireView().findViewById<TextView>(R.id.tv_event_title).text = event.team_status_action
                requireView().findViewById<TextView>(R.id.tv_event_summary).text = event.desc

                // A countdown is shown only for these four statuses, and only when a time is set,
                // because onTick counts down left_time from this same event.
                val hasTimer = (status == 101 || status == 221 || status == -211 || status == -112) && timestamp != 0L
                ViewUtils.setVisible(requireView().findViewById(R.id.tv_expire_date), hasTimer)

                // Stops any countdown from an earlier event before a new one may start, so two
                // intervals never tick against the same view.
                disposeSubscription()

                if (hasTimer) {
                    // counts the remaining time down once per second
                    disposable = io.reactivex.Observable.interval(0, 1, TimeUnit.SECONDS)
                            .compose(RxSchedulers.applySchedulers())
                            .subscribe { onTick(event) }

                }

                // The status text comes straight from the server field; only the buttons below are
                // derived locally.
                requireView().findViewById<TextView>(R.id.tv_event_status).text = event.team_status_desc

                // With no time set, the date line shows a fixed placeholder phrase instead of
                // date_time.
                requireView().findViewById<TextView>(R.id.tv_event_date).text = String.format(
                        "时间 : %1\$s",
                        if (timestamp == 0L) "时间再议" else event.date_time
                )

                // The date picker link appears only for the sender on status 101 with no time set,
                // which matches the rule used by the tv_select_date branch in onClick.
                ViewUtils.setVisible(requireView().findViewById(R.id.tv_select_date), sender && status == 101 && timestamp == 0L)

                requireView().findViewById<TextView>(R.id.tv_event_city).text = String.format("地点 : %1\$s", event.city_name)
                requireView().findViewById<TextView>(R.id.tv_event_theme).text = String.format("主题 : %1\$s", event.theme)
                requireView().findViewById<TextView>(R.id.tv_gift_amount).text = String.format("×%1\$s", event.gift_num)
                // The safety note differs by side: the sender is told the gift is held until they
                // confirm, and the receiver is told the gift is sent automatically after a
                // timeout.
                requireView().findViewById<TextView>(R.id.tv_event_safe).text = if (sender) "礼物由平台托管，最终是否送出需你确认" else "对方需在组队开始1小时内送出礼物，超时自动送出"

                // The refund block and the redress block are mutually exclusive, chosen only by
                // the sender flag.
                ViewUtils.setVisible(requireView().findViewById(R.id.ll_event_refund), sender)
                ViewUtils.setVisible(requireView().findViewById(R.id.ll_event_redress), !sender)

                // All three buttons are hidden first, so any status not matched below, or a side
                // with no action, ends up with no buttons at all.
                ViewUtils.setVisible(requireView().findViewById(R.id.btn_menu_left), false)
                ViewUtils.setVisible(requireView().findViewById(R.id.btn_menu_middle), false)
                ViewUtils.setVisible(requireView().findViewById(R.id.btn_menu_right), false)

                // The visibility and labels set here must match the branches in onClick, which act
                // on the same status and sender values.
                when (status) {
                    // For 101 the sender can only cancel, while the receiver can refuse and then
                    // either negotiate a time or change and accept it.
                    101 -> {
                        if (sender) {
                            ViewUtils.setVisible(requireView().findViewById(R.id.btn_menu_left), true)
                            requireView().findViewById<Button>(R.id.btn_menu_left).text = "取消组队"
                        } else {
                            ViewUtils.setVisible(requireView().findViewById(R.id.btn_menu_left), true)
                            requireView().findViewById<Button>(R.id.btn_menu_left).text = "拒绝"
                            // With no time set, the receiver gets the negotiate button on the
                            // right and no middle button; with a time set, the middle button
                            // proposes a new time and the right button accepts.
                            if (timestamp == 0L) {
                                ViewUtils.setVisible(requireView().findViewById(R.id.btn_menu_right), true)
                                requireView().findViewById<Button>(R.id.btn_menu_right).text = "有意向，协商时间"
                            } else {
                                ViewUtils.setVisible(requireView().findViewById(R.id.btn_menu_middle), true)
                                requireView().findViewById<Button>(R.id.btn_menu_middle).text = "协商改时间"
                                ViewUtils.setVisible(requireView().findViewById(R.id.btn_menu_right), true)
                                requireView().findViewById<Button>(R.id.btn_menu_right).text = "接受"
                            }
                        }
                    }
                    // Both sides can cancel here, but only the sender also gets the confirm-gift
                    // button on the right.
                    122, 202 -> {
                        if (sender) {
                            ViewUtils.setVisible(requireView().findViewById(R.id.btn_menu_left), true)
                            requireView().findViewById<Button>(R.id.btn_menu_left).text = "取消组队"
                            ViewUtils.setVisible(requireView().findViewById(R.id.btn_menu_right), true)
                            requireView().findViewById<Button>(R.id.btn_menu_right).text = "确认送出礼物"
                        } else {
                            ViewUtils.setVisible(requireView().findViewById(R.id.btn_menu_left), true)
                            requireView().findViewById<Button>(R.id.btn_menu_left).text = "取消组队"
                        }
                    }
                    // The report button is shown only while is_reported is 1 and less than 259200
                    // seconds, or 72 hours, have passed since the event time. For example, 100000
                    // seconds after the time it shows, but at 300000 seconds it does not.
                    131 -> {
                        // Whole seconds, so the comparison below uses the same unit as timestamp.
                        val current = System.currentTimeMillis() / 1000
                        if (event.is_reported == 1 && current - timestamp < 259200) {
                            ViewUtils.setVisible(requireView().findViewById(R.id.btn_menu_left), true)
                            requireView().findViewById<Button>(R.id.btn_menu_left).text = "举报"
                        }
                    }
                    // Only the sender acts here: the left button withholds the gift and the right
                    // button confirms it.
                    133 -> {
                        if (sender) {
                            ViewUtils.setVisible(requireView().findViewById(R.id.btn_menu_left), true)
                            requireView().findViewById<Button>(R.id.btn_menu_left).text = "不送出礼物"
                            ViewUtils.setVisible(requireView().findViewById(R.id.btn_menu_right), true)
                            requireView().findViewById<Button>(R.id.btn_menu_right).text = "确认送出礼物"
                        }
                    }
                    // Only the sender answers a time change: reject and cancel on the left, agree
                    // on the right.
                    221 -> {
                        if (sender) {
                            ViewUtils.setVisible(requireView().findViewById(R.id.btn_menu_left), true)
                            requireView().findViewById<Button>(R.id.btn_menu_left).text = "不同意，取消组队"
                            ViewUtils.setVisible(requireView().findViewById(R.id.btn_menu_right), true)
                            requireView().findViewById<Button>(R.id.btn_menu_right).text = "同意修改"
                        }
                    }
                    -211 -> {
                        // In -211 it is the sender who answers the other side's cancellation; the
                        // -112 branch below gives the same buttons to the receiver instead.
                        if (sender) {
                            ViewUtils.setVisible(requireView().findViewById(R.id.btn_menu_left), true)
                            requireView().findViewById<Button>(R.id.btn_menu_left).text = "不同意取消"
                            ViewUtils.setVisible(requireView().findViewById(R.id.btn_menu_right), true)
                            requireView().findViewById<Button>(R.id.btn_menu_right).text = "同意取消"
                        }
                    }
                    -112 -> {
                        // The mirror of -211: here only the receiver gets the pair of agree and
                        // disagree buttons.
                        if (!sender) {
                            ViewUtils.setVisible(requireView().findViewById(R.id.btn_menu_left), true)
                            requireView().findViewById<Button>(R.id.btn_menu_left).text = "不同意取消"
                            ViewUtils.setVisible(requireView().findViewById(R.id.btn_menu_right), true)
                            requireView().findViewById<Button>(R.id.btn_menu_right).text = "同意取消"
                        }
                    }
                }

                // Saved last, so onClick never sees an event whose buttons have not been drawn
                // yet.
                this@EventP2PDetailFragment.entity = event
            }
        })

        // A successful submit closes the loading shown by the dialog that sent it and reloads the
        // detail, which redraws the buttons for the new status.
        observe(presenter?.submitResult, object : DataCallback<Any?> {
            override fun onChanged(data: Any?) {
                // Every submitting path in onClick calls showLoading first, so this call and the
                // one in the error observer keep the two balanced.
                hostActivity.hideLoading()
                UiUtils.showToast(appContext, "提交成功")
                (this@EventP2PDetailFragment.presenter as EventP2PPresenter?)?.loadDetail(eventId, true)
            }
        })

        // A failure only hides loading and shows the message; the screen is not reloaded, so it
        // keeps the status it had before the attempt.
        observe(presenter?.errorMessage, object : DataCallback<String> {
            override fun onChanged(msg: String?) {
                hostActivity.hideLoading()
                UiUtils.showToast(appContext, msg)
            }
        })
    }

    /**
     * The first load waits for the enter animation to finish; later reloads pass true as the
     * second argument.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        (presenter as EventP2PPresenter?)?.loadDetail(eventId)
    }

    /**
     * Reloads with the eventId stored at creation; the new args are only handed to the superclass.
     */
    override fun onNewBundle(args: Bundle?) {
        super.onNewBundle(args)
        (presenter as EventP2PPresenter?)?.loadDetail(eventId, true)
    }

    /**
     * Every branch works from the stored entity; before the first load, status is null, so no menu
     * branch matches, and the avatar taps pass a null user id.
     */
    override fun onClick(v: View) {
        // Equal to entity?.type == 1; a null entity gives false.
        val sender = if (entity != null && entity?.type == 1) true else false
        val status = entity?.team_status
        // A missing entity or time falls back to 0, which the 202/122 branch treats as already too
        // close to start.
        val timestamp = entity?.date_time_unix ?: 0L
        when (v.id) {
            // The right avatar opens the invitee's profile and the left avatar opens the
            // invitor's, matching the images loaded in the observer.
            R.id.iv_to_avatar -> {
                val bundle = Bundle()
                bundle.putString("user_id", entity?.invitee)
                start(UserHomeFragment.newInstance(bundle))
            }
            R.id.iv_from_avatar -> {
                val bundle = Bundle()
                bundle.putString("user_id", entity?.invitor)
                start(UserHomeFragment.newInstance(bundle))
            }
            // The left button is the cancel, refuse or report action, depending on status.
            R.id.btn_menu_left -> {
                when (status) {
                    101 -> {
                        if (sender) {
                            // The sender's cancel before acceptance; the dialog says the gift
                            // returns to the balance.
                            MessageDialog(appContext).setup()
                                    .setMessage("取消组队后，礼物将退回至余额")
                                    .setNegativeButton("再想想", null)
                                    .setPositiveButton("取消组队", object : View.OnClickListener {
                                        // Runs only on the positive button; the negative button
                                        // has a null listener and simply closes the dialog.
                                        override fun onClick(v: View) {
                                            hostActivity.showLoading()
                                            (presenter as EventP2PPresenter?)?.cancelTeam(eventId)
                                        }
                                    })
                                    .setCancelable(false)
                                    .show()
                        } else {
                            // The receiver refuses by picking one of the server-supplied
                            // refuse_reason entries, which is then sent with answer code 2.
                            ReasonPickerDialog(appContext).setup()
                                    .setReasons(entity?.refuse_reason)
                                    .setListener(object : ReasonPickerDialog.ReasonPickerListener {
                                        // The chosen reason goes to answerInvite as given; a null
                                        // reason is not checked here.
                                        override fun onReasonSelected(reason: String?) {
                                            hostActivity.showLoading()
                                            (presenter as EventP2PPresenter?)?.answerInvite(eventId, 2, reason)
                                        }
                                    })
                                    .setCancelable(false)
                                    .show()
                        }
                    }
                    -112 -> {
                        // Here disagreeing with the other side's cancellation sends respond code
                        // 2, and the dialog warns the gift becomes compensation.
                        MessageDialog(appContext).setup()
                                .setMessage("对方已取消组队，若你不同意，对方送出的礼物将作为你的补偿，且平台会扣除对方的信用值。")
                                .setNegativeButton("再想想", null)
                                .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                    // Code 2 is the disagree answer; the right button sends code 1
                                    // for the same status.
                                    override fun onClick(v: View) {
                                        hostActivity.showLoading()
                                        (presenter as EventP2PPresenter?)?.respond(eventId, 2)
                                    }
                                })
                                .setCancelable(false)
                                .show()
                    }
                    -211 -> {
                        // Same respond call with code 2 as -112, with a different warning about
                        // where the gift goes.
                        MessageDialog(appContext).setup()
                                .setMessage("对方已取消组队，若你不同意，礼物将以余额形式退回，且平台会扣除对方的信用值。")
                                .setNegativeButton("再想想", null)
                                .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                    // Same disagree code 2 as -112; only the dialog text differs.
                                    override fun onClick(v: View) {
                                        hostActivity.showLoading()
                                        (presenter as EventP2PPresenter?)?.respond(eventId, 2)
                                    }
                                })
                                .setCancelable(false)
                                .show()
                    }
                    // Rejecting the time change is sent as reply code 2; the dialog says this
                    // cancels the team.
                    221 -> {
                        MessageDialog(appContext).setup()
                                .setMessage("若不同意修改时间，组队将自动取消，礼物会以余额形式退回。")
                                .setNegativeButton("再想想", null)
                                .setPositiveButton("取消组队", object : View.OnClickListener {
                                    // reply code 2 here pairs with reply code 1 in the right
                                    // button's 221 branch.
                                    override fun onClick(v: View) {
                                        hostActivity.showLoading()
                                        (presenter as EventP2PPresenter?)?.reply(eventId, 2)
                                    }
                                })
                                .setCancelable(false)
                                .show()
                    }
                    // A cancel is refused when the start is 600 seconds or less away. For example,
                    // timestamp 5000 with a current time of 4500 gives 500, which is at most 600,
                    // so only a toast appears; at 3000 the gap is 2000 and the dialog opens.
                    202, 122 -> {
                        if (timestamp - System.currentTimeMillis() / 1000 <= 600) {
                            UiUtils.showToast(appContext, "组队即将开始，无法取消")
                        } else if (sender) {
                            MessageDialog(appContext).setup()
                                    .setMessage("单方面取消即取消成功，若对方不愿意取消，将扣除你的信用值且组队礼物将全部赠予对方用于补偿，信用值过低时将无法进行组队。")
                                    .setNegativeButton("再想想", null)
                                    .setPositiveButton("取消组队", object : View.OnClickListener {
                                        // The sender's unilateral cancel goes through the same
                                        // cancelTeam call as the pre-acceptance cancel.
                                        override fun onClick(v: View) {
                                            hostActivity.showLoading()
                                            (presenter as EventP2PPresenter?)?.cancelTeam(eventId)
                                        }
                                    })
                                    .setCancelable(false)
                                    .show()
                        } else {
                            // The receiver's version of the same cancel, warned only about the
                            // credit score.
                            MessageDialog(appContext).setup()
                                    .setMessage("单方面取消即取消成功，若对方不愿意取消，将扣除你的信用值，信用值过低时将无法进行组队。")
                                    .setNegativeButton("再想想", null)
                                    .setPositiveButton("取消组队", object : View.OnClickListener {
                                        // Same cancelTeam call as the sender's branch above.
                                        override fun onClick(v: View) {
                                            hostActivity.showLoading()
                                            (presenter as EventP2PPresenter?)?.cancelTeam(eventId)
                                        }
                                    })
                                    .setCancelable(false)
                                    .show()
                        }
                    }
                    // Reporting opens the complaint screen with only the event id.
                    131 -> {
                        val complaintFragment = EventComplaintFragment.newInstance(Bundle().apply {
                            putString("event_id", eventId)
                        })
                        start(complaintFragment)
                    }
                    // Withholding the gift opens the same complaint screen but adds business_type
                    // 1, so that screen can tell the two entry points apart.
                    133 -> {
                        val complaintFragment = EventComplaintFragment.newInstance(Bundle().apply {
                            putInt("business_type", 1)
                            putString("event_id", eventId)
                        })
                        start(complaintFragment)
                    }
                }
            }
            // The right button accepts, agrees or confirms, depending on status.
            R.id.btn_menu_right -> {
                when (status) {
                    101 -> {
                        // With no time set, the right button opens a chat message instead of
                        // calling the presenter, so no loading is shown and no submitResult
                        // follows.
                        if (timestamp == 0L) {
                            // The message goes to the invitor, and the send argument joins two
                            // notice wordings with three dollar signs, one for each side of the
                            // chat.
                            MessageInputDialog(appContext).setup()
                                    .setHint("告诉对方你的时间安排；或者问一问对方什么时间方便")
                                    .setListener(object : MessageInputDialog.MessageInputListener {
                                        override fun onMessageInput(content: String) {
                                            // Uses the P2P session type, addressed by the
                                            // invitor's user id.
                                            val textMessage = ImSessionMessage.create(SessionTypeEnum.P2P, entity?.invitor)
                                            textMessage.setContent(content)
                                            // The dollar signs are escaped in the Kotlin string,
                                            // so the text sent contains three literal dollar
                                            // signs.
                                            textMessage.send("你表达了组队意愿，请协商组队时间\$\$\$对方表达了组队意愿，请协商组队时间")
                                        }
                                    })
                                    .setCancelable(false)
                                    .show()
                        } else {
                            // With a time set, accepting sends answerInvite code 1, the
                            // counterpart of the refusal's code 2 with a reason.
                            MessageDialog(appContext).setup()
                                    .setMessage("当组队结束后对方完成确认，礼物才会最终收到。")
                                    .setNegativeButton(getString(R.string.cancel), null)
                                    .setPositiveButton("接受邀请", object : View.OnClickListener {
                                        // No reason is passed on accept, unlike the refusal path.
                                        override fun onClick(v: View) {
                                            hostActivity.showLoading()
                                            (presenter as EventP2PPresenter?)?.answerInvite(eventId, 1)
                                        }
                                    })
                                    .setCancelable(false)
                                    .show()
                        }
                    }
                    -112 -> {
                        // Agreeing to the other side's cancellation sends respond code 1.
                        MessageDialog(appContext).setup()
                                .setMessage("同意取消后，礼物将退还给对方。")
                                .setNegativeButton("再想想", null)
                                .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        // respond code 1 here pairs with code 2 from the left
                                        // button.
                                        hostActivity.showLoading()
                                        (presenter as EventP2PPresenter?)?.respond(eventId, 1)
                                    }
                                })
                                .setCancelable(false)
                                .show()
                    }
                    -211 -> {
                        // Same respond code 1 as -112, with text saying the gift returns as
                        // balance.
                        MessageDialog(appContext).setup()
                                .setMessage("同意取消后，礼物将以余额形式退回。")
                                .setNegativeButton("再想想", null)
                                .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                    // Same agree code 1 as the -112 branch.
                                    override fun onClick(v: View) {
                                        hostActivity.showLoading()
                                        (presenter as EventP2PPresenter?)?.respond(eventId, 1)
                                    }
                                })
                                .setCancelable(false)
                                .show()
                    }
                    // Agreeing to the time change sends reply code 1.
                    221 -> {
                        MessageDialog(appContext).setup()
                                .setMessage("是否同意修改组队时间？")
                                .setNegativeButton("再想想", null)
                                .setPositiveButton("同意修改", object : View.OnClickListener {
                                    // reply code 1 pairs with the left button's reply code 2.
                                    override fun onClick(v: View) {
                                        hostActivity.showLoading()
                                        (presenter as EventP2PPresenter?)?.reply(eventId, 1)
                                    }
                                })
                                .setCancelable(false)
                                .show()
                    }
                    // One confirm-gift dialog covers all three statuses; the observer shows this
                    // button for 122, 202 and 133 only to the sender.
                    202, 122, 133 -> {
                        MessageDialog(appContext).setup()
                                .setMessage("礼物送出进入对方账户后，有3天的冻结期，若有纠纷可在冻结期内向平台投诉，投诉核实后将追回礼物。")
                                .setNegativeButton("再想想", null)
                                .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                    // confirmGift is always sent with flag 1 from this screen.
                                    override fun onClick(v: View) {
                                        hostActivity.showLoading()
                                        (presenter as EventP2PPresenter?)?.confirmGift(eventId, 1)
                                    }
                                })
                                .setCancelable(false)
                                .show()
                    }
                }
            }
            // Only status 101 uses the middle button, and the observer shows it only to the
            // receiver once a time is set.
            R.id.btn_menu_middle -> {
                when (status) {
                    101 -> {
                        DatePickerDialog(appContext).setup()
                                .setTitle("若对方同意，将自动接受组队")
                                .setListener(object : DatePickerDialog.DatePickerListener {
                                    // The picker gives milliseconds. A past date is refused, and
                                    // so is a date equal to the current time after dropping
                                    // milliseconds; for example, 1700000000500 ms becomes
                                    // 1700000000 s and is refused if timestamp is 1700000000.
                                    override fun onDateSelected(date: Long) {
                                        if (date < System.currentTimeMillis()) {
                                            UiUtils.showToast(appContext, "请选择大于当前时间")
                                        } else if (date / 1000L == timestamp) {
                                            UiUtils.showToast(appContext, "该时间与组队时间一致，请重新选择")
                                        } else {
                                            // Loading is shown only once both checks pass, so a
                                            // refused date leaves the dialog flow with nothing to
                                            // hide.
                                            hostActivity.showLoading()
                                            (presenter as EventP2PPresenter?)?.proposeTime(eventId, ViewUtils.toSeconds(date))
                                        }
                                    }
                                })
                                .setCancelable(false)
                                .show()
                    }
                }
            }
            // Reachable only when the link is visible: sender, status 101, no time set. Unlike the
            // middle button, it checks only for a past date, since there is no existing time to
            // compare.
            R.id.tv_select_date -> {
                DatePickerDialog(appContext).setup()
                        .setTitle("选择组队时间")
                        .setListener(object : DatePickerDialog.DatePickerListener {
                            // The same millisecond date is converted with ViewUtils.toSeconds
                            // before changeTime, as in proposeTime.
                            override fun onDateSelected(date: Long) {
                                if (date < System.currentTimeMillis()) {
                                    UiUtils.showToast(appContext, "请选择大于当前时间")
                                } else {
                                    hostActivity.showLoading()
                                    (presenter as EventP2PPresenter?)?.changeTime(eventId, ViewUtils.toSeconds(date))
                                }
                            }
                        })
                        .setCancelable(false)
                        .show()
            }
        }
    }

    /**
     * Called once at subscription and then every second, so the first displayed value is already
     * one below the server's left_time. For example, left_time 3725 shows 01:02:04 at once.
     */
    private fun onTick(event: TeamP2PListEntity) {
        // Writes back into the event object, which is the same one stored in entity, so the count
        // carries on between ticks until a reload replaces it.
        event.left_time = event.left_time.plus(-1L)
        val leftTime = event.left_time
        // At zero the timer stops and the detail reloads, so the server's new status replaces the
        // countdown.
        if (leftTime <= 0L) {
            disposeSubscription()
            (presenter as EventP2PPresenter?)?.loadDetail(eventId, true)
        } else {
            // Splits seconds into hours, minutes and seconds: 3725 gives 1 hour, 2 minutes and 5
            // seconds.
            val hour = (leftTime / 3600).toInt()
            val minute = ((leftTime - hour * 3600) / 60).toInt()
            val second = (leftTime - hour * 3600 - minute * 60).toInt()
            // Each part is padded to two digits, giving 01:02:05; hours of 100 or more print in
            // full, as in 100:00:00.
            requireView().findViewById<TextView>(R.id.tv_expire_date).text = String.format(
                    "%1\$s:%2\$s:%3\$s",
                    if (hour < 10) "0$hour" else hour.toString(),
                    if (minute < 10) "0$minute" else minute.toString(),
                    if (second < 10) "0$second" else second.toString()
            )
        }
    }

    /**
     * Safe to call when nothing is running; clearing the field means a second call does nothing.
     */
    private fun disposeSubscription() {
        disposable?.dispose()
        disposable = null
    }

    /**
     * Stops the interval with the view, so onTick never calls requireView after the view is gone,
     * which would throw.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposeSubscription()
    }

    /**
     * Built with the application context, not the fragment, so the presenter holds no reference to
     * this screen.
     */
    fun createEventPresenter(): EventP2PPresenter {
        return EventP2PPresenter(appContext)
    }

    companion object {
        /**
         * Callers are expected to put the event id under "event_id", since viewCreate reads it
         * from there.
         */
        fun newInstance(args: Bundle): EventP2PDetailFragment {
            val fragment = EventP2PDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

}

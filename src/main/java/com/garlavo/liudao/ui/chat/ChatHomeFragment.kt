/*
 * Runs a one-to-one chat screen: it pages stored messages, shows live changes, sends text, voice,
 * images and red packets, and shows the unlock state and the 1-on-1 team panels. Messages arrive
 * two ways: pages of local history through viewModel.localMessages, and send, update and delete
 * events from the RxBus MessageEntry stream. Both write into the shared messages list, and
 * MessageListManager draws that list. The user-access result and the team list each go to a
 * nested, non-inner Observer class, which reaches views and private state through
 * findCachedViewById and the companion helpers. Router injection in initView(Bundle) must run
 * before initData, because every load and send is keyed on sessionId. The countdown disposable is
 * shared by TeamInviteObserver, the companion helpers and onDestroyView.
 */
package com.garlavo.liudao.ui.chat

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.arch.lifecycle.Observer
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.RxUtils
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.ViewIds.ViewId
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.computationToMainThread
import com.garlavo.liudao.event.MessageEntry
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.EventP2PStatus
import com.garlavo.liudao.model.entity.PrivilegeUseEntity
import com.garlavo.liudao.model.entity.TeamP2PListEntity
import com.garlavo.liudao.model.entity.UserAccessEntity
import com.garlavo.liudao.nim.RedPacketAttachment
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.CenteredImageSpan
import com.garlavo.liudao.widget.ShadowLayout
import com.garlavo.liudao.widget.chatrow.ChatRowActionCallback
import com.garlavo.liudao.widget.chatrow.ChatRowCallback
import com.garlavo.liudao.widget.chatrow.ChatRowFactory
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.netease.nimlib.sdk.NIMSDK
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimui.domain.NimEmoji
import com.netease.nimui.messageutil.MessageHelper
import com.netease.nimui.messageutil.UserInfoCache
import com.netease.nimui.userinfo.UserInfoBinder
import com.netease.nimui.widget.MessageListManager
import com.netease.nimui.widget.NimChatInputMenu
import com.netease.nimui.widget.NimChatMoreMenu
import com.netease.nimui.widget.NimVoiceRecorderView
import com.renvafen.albums.selector.bean.Album
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.Router
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AppTitleBar
import com.renvafen.widget.ArrowPopup
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_chat_home.*
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Private chat with one user (route liudao://chat, arguments session_id and chat_type): the NIM
 * message list, the input menu, the unlock state from the user's access and the 1-on-1 team
 * banner.
 */
class ChatHomeFragment : LifecycleFragment<ChatViewModel>() {

    /**
     * Peer account of this session, filled by Router injection; it keys loads, sends, the unread
     * reset, the RxBus filter and the UserInfoCache entries.
     */
    @JvmField
    var sessionId: String? = null
    /**
     * Raw session type, 1 unless injection sets another value; it is only read through
     * sessionTypeEnum.
     */
    @JvmField
    var sessionType: Int = 1
    /**
     * Resolved on first use, so a change to sessionType after the first send or load is not seen.
     */
    private val sessionTypeEnum: SessionTypeEnum by lazy { MessageHelper.toSessionType(sessionType) }
    /**
     * Shared message list, oldest first: older pages are inserted at index 0 and new or live
     * messages are appended; the adapter renders this same list.
     */
    private val messages = ArrayList<IMMessage>()
    /**
     * Null until initData builds it, so calls made before that through ?. do nothing.
     */
    private var messageAdapter: MessageListManager? = null
    /**
     * Chooses both the paging anchor and where a loaded page is inserted; onRefresh sets it to
     * true and only initData sets it back to false, so a later delivery after a refresh still goes
     * to the front.
     */
    private var loadingOlder: Boolean = false
    /**
     * The one expiry ticker that may be running; bindDisposable replaces it, while resetCountdown
     * and onDestroyView dispose it.
     */
    private var countdown: Disposable? = null

    override fun getLayoutId(): Int = R.layout.fragment_chat_home

    /**
     * Public wrapper so that the nested observer and listener classes, which are not inner, can
     * look up the fragment's cached views.
     */
    fun findCachedViewById(id: Int): View? = findCachedView(id)

    /**
     * Sets up navigation and the pull-to-load-older gesture; the data wiring happens later in
     * initData and initView().
     */
    override fun initView(savedInstanceState: Bundle?) {
        // Injection fills sessionId and sessionType through Param before anything reads them.
        Router.getInstance().inject(this)
        title_bar.setLeftLayoutClickListener { pop() }
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                // Set before getLastMessage runs so that the anchor is the oldest loaded message
                // and the page is inserted at the front.
                loadingOlder = true
                // Normal transcript mode keeps the list from jumping to the bottom while older
                // rows are prepended; ListScrollRunnable restores always-scroll once the page has
                // been handled.
                lv_chat_message.transcriptMode = ListView.TRANSCRIPT_MODE_NORMAL
                viewModel.loadLocalMessages(getLastMessage(), 10, loadingOlder)
            }
        })
    }

    /**
     * Builds the adapter and input menu, then starts the three loads whose results come back
     * through the LiveData watched in initView().
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The adapter is bound to the same messages list the fragment mutates, so each change only
        // needs clearAdapter to redraw.
        messageAdapter = MessageListManager(mContext, lv_chat_message)
        messageAdapter?.setupAdapter(messages, ChatRowFactory())
        // Turned off again in onDestroyView, paired with this call.
        messageAdapter?.observeMessages(true)
        messageAdapter?.setItemListener(ChatActionListener())
        input_menu.setChatInputMenuListener(InputMenuListener())
        input_menu.initListeners()
        input_menu.loadEmojiCategories()
        // More-menu item 1 is the album picker; the picked files return through onActivityResult.
        input_menu.setMoreMenuState(1, R.string.attach_album, R.drawable.nim_chat_album_selector)
        input_menu.setMoreMenuItem(getString(R.string.chat_red_packet), R.drawable.list_chat_red_packet_top1, 8)
        // One listener serves every more-menu item and tells them apart by itemId.
        input_menu.setMoreMenuListener(NimChatMoreMenu.MenuItemClickListener { itemId, _ ->
            // Item 7 is the 1-on-1 team entry that UserAccessObserver adds; 8 gives a red packet.
            if (itemId == 1) pickAlbumMedia(2, 6, false, false, false)
            // Checks the team banner through the view model; this is the same call the invite
            // banner click makes in updateTeamInvite.
            if (itemId == 7) viewModel.checkTeamBanner()
            if (itemId == 8) {
                // The red-packet screen gets the peer as user_id and answers through
                // onFragmentResult with REQUEST_RED_PACKET.
                Router.getInstance().buildBundleRequest("liudao://red_packet/give").withExtra("user_id", sessionId)
                        .callback(FragmentRouter(this).setRequestCode(REQUEST_RED_PACKET)).navigate()
            }
        })
        viewModel.loadUserAccess(sessionId)
        viewModel.loadTeamP2PList(sessionId, true)
        // With loadingOlder false and an empty list, the anchor is the empty message at time 0 and
        // the first page of 10 is appended.
        loadingOlder = false
        viewModel.loadLocalMessages(getLastMessage(), 10, loadingOlder)
    }

    override fun initView() {
        // Each LiveData is reached with ?., so a null one is simply never observed.
        viewModel.userAccess?.observe(this, UserAccessObserver(this))
        viewModel.teamP2PList?.observe(this, TeamInviteObserver(this))
        viewModel.localMessages?.observe(this, Observer {
            // The refresh spinner stops on every delivery, including a null or empty page.
            pr_layout?.finishRefresh()
            if (it != null && it.isNotEmpty()) {
                if (loadingOlder) {
                    messages.addAll(0, it)
                    // After inserting a page of older rows at the front, the last of them is
                    // selected; for a page of 10 that is index 9, the row just above the previous
                    // top.
                    messageAdapter?.selectItem(it.size - 1)
                } else {
                    messages.addAll(it)
                    // A page loaded at the start or after new messages is appended to the end
                    // before the redraw.
                    messageAdapter?.clearAdapter()
                }
            }
            // Runs for every delivery, so the list always returns to always-scroll after a load.
            lv_chat_message?.let { listView -> listView.post(ListScrollRunnable(listView)) }
        })
        // Delivers a claimed red packet: a holder of the message and its RedPacketAttachment.
        viewModel.redPacketMessage?.observe(this, Observer {
            if (it != null) {
                // Claimed: this copy is marked received and the sender is told (custom notification 1).
                it.attachment.isReceived = true
                it.attachment.receivedTime = System.currentTimeMillis()
                NIMSDK.getMsgService().updateIMMessageStatus(it.message)
                MessageHelper.sendCustomNotification2(sessionId, JSONObject().put("type", 1)
                        .put("data", JSONObject().put("message_id", it.message.uuid)).toString())
                // Redraws so that the row shows its received state before the receive screen
                // opens.
                messageAdapter?.clearAdapter()
                openRedPacket(it.message, it.attachment)
            }
        })
        // Any text message from the view model is shown as a toast.
        viewModel.messageLiveData.observe(this, Observer { if (it != null) UiUtils.showToast(mContext, it) })
        viewModel.imageFiles?.observe(this, Observer {
            // Ends the loading indicator that onActivityResult started, then sends each compressed
            // file as its own image message.
            mActivity.hideLoading()
            it?.forEach { file -> viewModel.prepareSendHelper(sessionTypeEnum, sessionId).sendImage(file.path) }
        })
    }

    override fun registerRxBus() {
        super.registerRxBus()
        val rxBus = RxBus.getDefault()
        // Events are delivered on the main thread, the same thread the LiveData observers write
        // messages on.
        rxBus.register(this, rxBus.toObservable(MessageEntry::class.java).ioToMainThread().subscribeWith(object : RxBusObserver<MessageEntry>() {
            override fun onEvent(event: MessageEntry) {
                // Only messages of this session count. IMManager marks an updated message with count 1
                // and a deleted one with 2; sent (0) and received (3) messages are appended.
                val message = event.message ?: return
                if (message.sessionId != sessionId) return
                // Index of the message with the same uuid, or -1 when the message is not in the
                // list.
                val index = messages.indexOfFirst { it.uuid == message.uuid }
                when {
                    event.count == 1 && index >= 0 -> messages[index] = message
                    event.count == 2 -> if (index >= 0) messages.removeAt(index)
                    index < 0 -> {
                        messages.add(message)
                        // Only newly appended messages are passed on for 1-on-1 team handling;
                        // replacements and removals are not.
                        viewModel.handleTeamP2PMessage(message)
                    }
                }
                // Redraws after every event for this session, even when no branch changed the
                // list.
                messageAdapter?.clearAdapter()
            }
        }))
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Tells the host activity that the chat is on screen; onSupportInvisible clears the flag.
        mActivity.isChatVisible = true
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        mActivity.isChatVisible = false
    }

    /**
     * Clears the session's unread count, stops the message observation, the item listener, the
     * RxBus subscription and the countdown, and only then calls super.
     */
    override fun onDestroyView() {
        NIMSDK.getMsgService().clearUnreadCount(sessionId, sessionTypeEnum)
        messageAdapter?.observeMessages(false)
        messageAdapter?.setItemListener(null)
        // Pairs with rxBus.register(this, ...) in registerRxBus.
        RxBus.getDefault().unregister(this)
        countdown?.dispose()
        super.onDestroyView()
    }

    /** Pictures picked from the album are compressed, then sent one message each. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The extra is read for every result, but it is only used for REQUEST_ALBUM with a
        // non-empty selection.
        val result = data?.getParcelableArrayListExtra<Album>("select_result")
        if (requestCode == REQUEST_ALBUM && result != null && result.isNotEmpty()) {
            mActivity.showLoading()
            // The compressed files come back through viewModel.imageFiles, whose observer hides
            // the loading indicator and sends them.
            viewModel.compressImages(result)
        }
    }

    /** A paid red packet comes back from GiveRPFragment and goes out as a red-packet message. */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_RED_PACKET && resultCode == RESULT_OK && data != null) {
            val attachment = RedPacketAttachment(2)
            // The id, amount and remark come from the bundle keys that the red-packet screen
            // returns.
            attachment.redPacketId = data.getString("rp_id")
            attachment.money = data.getDouble("rp_money")
            attachment.remark = data.getString("rp_remark")
            // Goes out as a custom message through the same send helper used for text, images and
            // voice.
            viewModel.prepareSendHelper(sessionTypeEnum, sessionId).sendCustomMessage(attachment)
        }
    }

    /**
     * Back is consumed only when collapseExtendMenu reports that it handled it; otherwise normal
     * back handling continues.
     */
    override fun onBackPressed(): Boolean = input_menu.collapseExtendMenu()

    /**
     * Opens the receive screen for one red-packet message with its sender, recipient, time and
     * attachment.
     */
    private fun openRedPacket(message: IMMessage, attachment: RedPacketAttachment) {
        val args = Bundle()
        args.putString("from_id", message.fromAccount)
        // The recipient is the other party. If the peer sent the packet, the recipient is the
        // current user; if the current user sent it, the recipient is the peer.
        args.putString("to_id", if (message.fromAccount == sessionId) LocalDataCache.userId else sessionId)
        args.putLong("msg_time", message.time)
        args.putSerializable("rp_attachment", attachment)
        start(RPReceiveFragment.newInstance(args))
    }

    /**
     * Paging anchor: an empty message at time 0 when nothing is loaded, else the oldest message
     * when loading older and the newest when loading newer.
     */
    private fun getLastMessage(): IMMessage {
        // loadingOlder must already hold the intended direction, which is why onRefresh and
        // initData set it before calling this.
        return if (messages.isEmpty()) {
            MessageBuilder.createEmptyMessage(sessionId, sessionTypeEnum, 0)
        } else if (loadingOlder) messages[0] else messages[messages.size - 1]
    }

    /**
     * Builds a text message for this session, sends it, then passes the same message object to
     * checkFreeMessage.
     */
    private fun sendText(text: String?) {
        val message = MessageBuilder.createTextMessage(sessionId, sessionTypeEnum, text)
        // The flag is false here and true in onMessageResend; that flag is the only difference
        // between a first send and a resend through this helper.
        viewModel.prepareSendHelper(sessionTypeEnum, sessionId).sendMessage2(message, false)
        viewModel.checkFreeMessage(message)
    }

    /**
     * Only sending, voice interception and hiding the keyboard when the extended menu closes do
     * anything; the other callbacks are empty.
     */
    private inner class InputMenuListener : NimChatInputMenu.ChatInputMenuListener {
        override fun onPrimaryMenuClick(v: View) {}
        override fun onBigEmojiSelected(emoji: NimEmoji?) {}
        override fun onSendText(text: String?) = sendText(text)
        // The menu asks this before recording voice: it may start.
        override fun canInterceptAction(): Boolean = true
        // Voice touches go to the recorder, which hands back the recorded file to send.
        override fun onInterceptTouch(view: View, motionEvent: android.view.MotionEvent): Boolean =
                voice_recorder.onTouchRecord(view, motionEvent, NimVoiceRecorderView.VoiceRecordListener { file, recordTime ->
                    viewModel.prepareSendHelper(sessionTypeEnum, sessionId).sendAudio(file, recordTime)
                })
        override fun onExtendMenuShown() {}
        override fun onTextChanged(text: String?) {}
        override fun onMoreMenuClicked() {}
        override fun onEmojiMenuClicked() {}
        override fun onExtendMenuHidden() { hideSoftInput() }
    }

    /**
     * Registered on the adapter in initData and removed in onDestroyView; it handles both the
     * team-card actions and the plain row gestures.
     */
    private inner class ChatActionListener : ChatRowActionCallback, ChatRowCallback {
        override fun onActionClick(action: Int, uuid: String?) {
            // The action number is sent as a string together with the row's message uuid.
            viewModel.sendTeamAction(uuid, action.toString())
        }

        // The 1-on-1 team's cards (ChatRowTeamP2PPub, ChatRowTeamP2PAction) pass the team's id: an invite with its
        // time set is accepted here, every other answer is given on the team's page.
        override fun onAcceptClick(teamId: String?) = viewModel.sendReply(teamId, 1)
        override fun onRefuseClick(teamId: String?) = openTeam(teamId)
        override fun onCancelInvite(teamId: String?) = openTeam(teamId)
        override fun onTalkDate(teamId: String?) = openTeam(teamId)
        override fun onChangeDate(teamId: String?) = openTeam(teamId)
        override fun onRefuseDateChange(teamId: String?) = openTeam(teamId)
        override fun onAcceptDateChange(teamId: String?) = openTeam(teamId)
        override fun onRefuseCancel(teamId: String?, inviterCancel: Boolean) = openTeam(teamId)
        override fun onAcceptCancel(teamId: String?, inviterCancel: Boolean) = openTeam(teamId)

        /**
         * Every team answer except accept opens the team detail route with team_id. The result is
         * delivered back to this fragment.
         */
        private fun openTeam(teamId: String?) {
            Router.getInstance().buildBundleRequest("liudao://team/p2p/detail").withString("team_id", teamId)
                    .callback(FragmentRouter(this@ChatHomeFragment)).navigate()
        }

        override fun onUuidClicked(uuid: String?) {}

        override fun onUrlClicked(url: String?) {
            // A tapped link opens the in-app web route with the url as an extra.
            Router.getInstance().buildBundleRequest("liudao://web").withExtra("url", url).callback(FragmentRouter(this@ChatHomeFragment)).navigate()
        }

        override fun onMessageResend(message: IMMessage?) {
            viewModel.prepareSendHelper(sessionTypeEnum, sessionId).sendMessage2(message, true)
        }

        override fun onMessageLongClicked(message: IMMessage?, view: View?): Boolean {
            // Without an anchor view, no popup is shown and the long press is not consumed.
            if (view == null) return false
            // The popup holds one "copy" TextView, whose click copies the message content and
            // closes the popup.
            val popup = ArrowPopup(mContext)
            val copy = TextView(mContext)
            copy.text = getString(R.string.chat_copy)
            popup.setContentView(copy)
            copy.setOnClickListener(ClipboardCopyListener(message, popup))
            // The popup is shown against the fragment's root view, pointing at the pressed row.
            popup.show(requireView(), view)
            return true
        }

        override fun onMessageClicked(message: IMMessage?, view: View?) {
            // Tapping a red packet claims it; the result opens the receive screen.
            val attachment = message?.attachment
            if (attachment is RedPacketAttachment) {
                // One's own packet, or one already taken, only shows its state.
                if (LocalDataCache.isCurrentUser(message.fromAccount) || attachment.isReceived) {
                    openRedPacket(message, attachment)
                } else {
                    // The claim goes through the view model; a successful claim returns through
                    // redPacketMessage, which marks the packet received and opens the receive
                    // screen.
                    viewModel.onRedPacketReceived(message, attachment)
                }
            }
        }
    }

    /**
     * Static helpers that give the nested observer and listener classes access to the fragment's
     * context, view model, views and countdown.
     */
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
        private const val REQUEST_RED_PACKET = 8

        /**
         * The arguments hold session_id and chat_type for Router injection to read in
         * initView(Bundle).
         */
        @JvmStatic
        fun newInstance(args: Bundle): ChatHomeFragment = ChatHomeFragment().apply { arguments = args }

        @JvmStatic
        fun contextOf(fragment: ChatHomeFragment): Context = fragment.mContext

        @JvmStatic
        fun viewModelOf(fragment: ChatHomeFragment): ChatViewModel = fragment.viewModel

        /** Session-type panel state: expanded only while the first team list is shown. */
        @JvmStatic
        fun getSessionTypeProperties(fragment: ChatHomeFragment): ChatViewModel = fragment.viewModel

        @JvmStatic
        fun showImUnlockTip(fragment: ChatHomeFragment) {
            // Does nothing until an access result is present; otherwise the input menu shows that
            // result's e_button_tips.
            val access = fragment.viewModel.userAccess?.value ?: return
            (fragment.findCachedViewById(ViewId.input_menu) as NimChatInputMenu).setChatUnlockTip(access.e_button_tips)
        }

        @JvmStatic
        fun showImForbidden(fragment: ChatHomeFragment) {
            // Shows no toast until an access result is present; the toast text itself is a fixed
            // string resource.
            val access = fragment.viewModel.userAccess?.value ?: return
            UiUtils.showToast(fragment.mContext, fragment.getString(R.string.chat_im_forbidden))
        }

        @JvmStatic
        fun updateTeamInvite(fragment: ChatHomeFragment) {
            (fragment.findCachedViewById(ViewId.ll_team_invite) as ShadowLayout?)?.setOnClickListener { fragment.viewModel.checkTeamBanner() }
        }

        @JvmStatic
        fun refreshChatState(fragment: ChatHomeFragment) {
            // Called after every non-null access result, once the title, unlock state and banner
            // have been applied.
            fragment.viewModel.saveWaitReply()
        }

        @JvmStatic
        fun resetCountdown(fragment: ChatHomeFragment) {
            // The field is also nulled, so a later bindDisposable starts from a clean state.
            fragment.countdown?.dispose()
            fragment.countdown = null
        }

        @JvmStatic
        fun bindDisposable(fragment: ChatHomeFragment, disposable: Disposable) {
            // Stored so that resetCountdown can dispose it, and also added through addDisposable
            // to the fragment's other disposables.
            fragment.countdown = disposable
            fragment.addDisposable(disposable)
        }
    }

    /**
     * 复制消息
     */
    class ClipboardCopyListener constructor(private val message: IMMessage?, private val popup: ArrowPopup) : View.OnClickListener {

        companion object {
            /**
             * Read by PatchProxy.proxy in onClick; each nested class has its own copy of this
             * field, and so does the fragment's companion.
             */
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }

        override fun onClick(view: View?) {
            // The copy runs only when PatchProxy.proxy reports the call as not supported;
            // otherwise the call is handled there.
            if (!PatchProxy.proxy(arrayOf<Any?>(view), this, changeQuickRedirect, false, 3818, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                // With no clipboard manager, the copy is skipped but the popup still closes.
                val manager: ClipboardManager? = LiuDaoApplication.instance.clipboard
                if (manager != null) {
                    // A null message puts null text on the clipboard.
                    manager.setText(message?.content)
                }

                // Closes the popup whether or not anything was copied.
                popup.dismiss()
            }
        }
    }

    /**
     * Posted to the ListView after each page of messages so that the transcript mode is restored
     * after that layout pass.
     */
    class ListScrollRunnable(private val listView: ListView) : Runnable {

        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }

        override fun run() {
            // As in the other nested classes, the body runs only when PatchProxy.proxy does not
            // report the call as supported.
            if (!PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 3836, arrayOfNulls<Class<*>>(0), Void.TYPE).isSupported) {
                // Mode 2 is TRANSCRIPT_MODE_ALWAYS_SCROLL, so the list keeps scrolling to new rows.
                // Posted as a Runnable so it runs after the current layout.
                listView.setTranscriptMode(2)
            }
        }
    }

    /**
     * Applies each user-access result to the chat screen: title, unlock state, forbid notices and the
     * team-invite banner.
     */
    class UserAccessObserver<T>(val fragment: ChatHomeFragment) : Observer<T> {

        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }

        /**
         * The value is cast unchecked to UserAccessEntity, and a null result changes nothing on
         * screen.
         */
        override fun onChanged(value: T?) {
            if (!PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, 3863, arrayOf<Class<*>>(Any::class.java), Void.TYPE).isSupported) {
                val entity = value as UserAccessEntity?
                if (entity != null) {
                    val context = ChatHomeFragment.contextOf(fragment)
                    val sessionId = fragment.sessionId
                    // The avatar view may be null because of the safe cast, while the title bar is
                    // cast without one and must exist.
                    val avatarView = fragment.findCachedViewById(ViewIds.ViewId.iv_team_avatar) as ImageView?
                    val titleBar = fragment.findCachedViewById(ViewIds.ViewId.title_bar) as AppTitleBar
                    val titleView = titleBar.title
                    // Binds the peer's avatar and name into these views, with the name written by
                    // VipTagSetter from this access result.
                    UserInfoBinder(context, sessionId, avatarView, titleView).setAvatarStyle(2).setDefaultAvatar(R.drawable.ic_user_avatar_default)
                            .setNameSetter(VipTagSetter(entity, this)).bind()

                    (fragment.findCachedViewById(ViewIds.ViewId.title_bar) as AppTitleBar).setRightImage2Visibility(!entity.wechat.isNullOrEmpty())
                    (fragment.findCachedViewById(ViewIds.ViewId.title_bar) as AppTitleBar)
                            .setRightImage2Resource(if (entity.show_wechat == 1) R.drawable.ic_title_bar_wechat_light else R.drawable.ic_title_bar_wechat_dark)

                    // Button types 3 and 4 show the server-supplied unlock image and clear the cached
                    // unlocked flag.
                    if (entity.button_type in 3..4) {
                        (fragment.findCachedViewById(ViewIds.ViewId.input_menu) as NimChatInputMenu).setChatUnlockImage(entity.im_button_img)
                        // The cached unlocked flag is removed whenever button_type is 3 or 4.
                        UserInfoCache.removeBoolean(fragment.sessionId)
                    } else {
                        // A null im_status is treated the same as any value other than 1.
                        val imStatus = entity.im_status
                        // im_status 1 means the chat is already unlocked. It is recorded in
                        // UserInfoCache for this session.
                        if (imStatus != null && imStatus == 1) {
                            (fragment.findCachedViewById(ViewIds.ViewId.input_menu) as NimChatInputMenu).setChatUnlockStatus(-1)
                            // This is the only place in the file that stores the unlocked flag;
                            // both locked branches remove it.
                            UserInfoCache.putBoolean(fragment.sessionId, true)
                        } else {
                            val isVip = LocalDataCache.userInfoTable.is_vip
                            // The privilege use comes from the view model and may be null.
                            val privilegeUse: PrivilegeUseEntity? = ChatHomeFragment.viewModelOf(fragment).getPrivilegeUse()
                            // A null privilege use or album counts as total 0 and cost 0. For
                            // example, total 3 and cost 1 leave 2, so a VIP gets status 1; total 3
                            // and cost 3 leave 0, which gives status 0.
                            val album: PrivilegeUseEntity.Amount? = privilegeUse?.album
                            // remaining album unlock quota
                            val remaining = (album?.total ?: 0) - (album?.cost ?: 0)
                            // grade is read only for the combined VIP check below.
                            val grade = entity.grade
                            // Because of the trailing "remaining > 0", any VIP with at least one unit
                            // left qualifies, so the grade check adds nothing.
                            if (isVip == 1 && (grade == 1 && remaining > 1 || remaining > 0)) {
                                (fragment.findCachedViewById(ViewIds.ViewId.input_menu) as NimChatInputMenu).setChatUnlockStatus(1)
                            } else {
                                (fragment.findCachedViewById(ViewIds.ViewId.input_menu) as NimChatInputMenu).setChatUnlockStatus(0)
                            }
                            UserInfoCache.removeBoolean(fragment.sessionId)
                        }
                    }

                    // The tip, forbid notice and team menu item below are applied only when the view
                    // model reports isOpen.
                    if (ChatHomeFragment.viewModelOf(fragment).isOpen()) {
                        // The unlock tip is considered only when the current user's album_auth is
                        // not 1.
                        if (LocalDataCache.userInfoTable.album_auth != 1) {
                            val haveImUnlock = entity.have_im_unlock
                            // The unlock tip is shown only when an IM unlock exists, show_im_pay is
                            // not 1, and the other user has not messaged us.
                            if (haveImUnlock != null && haveImUnlock == 1 && entity.show_im_pay != 1) {
                                val haveMessageMe = entity.have_message_me
                                if (haveMessageMe == null || haveMessageMe != 1) {
                                    ChatHomeFragment.showImUnlockTip(fragment)
                                }
                            }
                        }

                        // The forbid toast is shown only when im_forbid_status is exactly 1.
                        if (entity.im_forbid_status == 1) {
                            ChatHomeFragment.showImForbidden(fragment)
                        }

                        // Forbid statuses 0 and 1 both enable the one-to-one team entry.
                        if (entity.teamp2p_forbid_status in 0..1) {
                            (fragment.findCachedViewById(ViewIds.ViewId.input_menu) as NimChatInputMenu).setChatTeamUnlock(true)
                            (fragment.findCachedViewById(ViewIds.ViewId.input_menu) as NimChatInputMenu)
                                    .setMoreMenuItem("一对一组队", R.drawable.nim_chat_team_p2p, 7)
                        }
                    }

                    // The banner is handled on every result, outside the isOpen check; only its
                    // slide-in animation depends on isOpen.
                    val bannerStatus = entity.teamp2p_banner_status
                    // A null banner status counts as shown; only 0 hides the banner.
                    if (bannerStatus == null || bannerStatus != 0) {
                        RxUtils.setVisible(fragment.findCachedViewById(ViewIds.ViewId.ll_team_invite) as ShadowLayout, true)
                        (fragment.findCachedViewById(ViewIds.ViewId.tv_team_invite) as TextView).text = entity.teamp2p_banner_text
                        if (ChatHomeFragment.viewModelOf(fragment).isOpen()) {
                            // slide the invite banner in from the right edge of the screen
                            val screenWidth = ScreenUtils.getScreenWidth(ChatHomeFragment.contextOf(fragment)).toFloat()
                            // The target top padding for the list while the banner slides in.
                            val maxPadding = ScreenAdapter.adaptHeight(110)
                            // The banner starts one screen width to the right and decelerates into
                            // place over 600 ms.
                            val animator = ObjectAnimator.ofFloat(fragment.findCachedViewById(ViewIds.ViewId.ll_team_invite) as ShadowLayout?, "translationX", screenWidth, 0.0f)
                            animator.duration = 600L
                            animator.interpolator = DecelerateInterpolator()
                            // Each animation frame updates the list's top padding from the
                            // banner's current offset.
                            animator.addUpdateListener(InviteSlideListener(screenWidth, maxPadding, this))
                            animator.start()
                        }
                    } else {
                        // Hides the banner; the info row that TeamInviteObserver controls decides
                        // whether the list padding is reset.
                        RxUtils.setVisible(fragment.findCachedViewById(ViewIds.ViewId.ll_team_invite) as ShadowLayout, false)
                        val teamInfo = fragment.findCachedViewById(ViewIds.ViewId.ll_team_info) as LinearLayout
                        // The padding is reset only when the team info row is GONE, so padding kept
                        // for that row is left alone.
                        if (teamInfo.visibility == 8) {
                            (fragment.findCachedViewById(ViewIds.ViewId.pr_layout) as PullRefreshLayout).setPadding(0, 0, 0, 0)
                        }
                    }

                    // Runs on every non-null result, whichever branch above was taken.
                    ChatHomeFragment.updateTeamInvite(fragment)
                    ChatHomeFragment.refreshChatState(fragment)
                }
            }
        }
    

        /**
         * Writes a user's display name, with a trailing tag image for VIP or album-authenticated users.
         */
        class VipTagSetter(private val entity: UserAccessEntity, private val observer: UserAccessObserver<*>) : UserInfoBinder.NameSetter {

            companion object {
                @JvmField
                var changeQuickRedirect: ChangeQuickRedirect? = null
            }

            /**
             * Writes the display name into the view that UserInfoBinder supplies.
             */
            override fun setName(name: String, tv: TextView) {
                // The name is written only when PatchProxy.proxy does not report the call as
                // supported.
                if (!PatchProxy.proxy(arrayOf<Any?>(name, tv), this, changeQuickRedirect, false, 3864, arrayOf<Class<*>>(String::class.java, TextView::class.java), Void.TYPE).isSupported) {
                    // Users who are neither VIP nor album-authenticated get the plain name.
                    if (entity.album_auth != 1 && entity.is_vip != 1) {
                        tv.text = name
                    } else {
                        // the tag image replaces the two placeholder characters after the name
                        val builder = SpannableStringBuilder(name + "  标签")
                        // For "Ann", the text is "Ann  标签" and the span covers indexes 5 to 7. VIP takes
                        // precedence over the real-auth tag when both flags are 1.
                        builder.setSpan(CenteredImageSpan(ChatHomeFragment.contextOf(observer.fragment), if (entity.is_vip == 1) R.drawable.list_user_vip_tag2 else R.drawable.list_real_auth_tag2), name.length + 2, name.length + 4, 34)
                        // The text with the image span replaces the plain name.
                        tv.text = builder
                    }
                }
            }
        }

        /**
         * Eases the pull-refresh layout's top padding from 0 to maxPadding as the banner's translationX
         * runs from startOffset down to 0.
         */
        class InviteSlideListener(private val startOffset: Float, private val maxPadding: Int, private val observer: UserAccessObserver<*>) : ValueAnimator.AnimatorUpdateListener {

            companion object {
                @JvmField
                var changeQuickRedirect: ChangeQuickRedirect? = null
            }

            /**
             * Runs on every frame of the banner slide-in.
             */
            override fun onAnimationUpdate(anim: ValueAnimator) {
                if (!PatchProxy.proxy(arrayOf<Any?>(anim), this, changeQuickRedirect, false, 3865, arrayOf<Class<*>>(ValueAnimator::class.java), Void.TYPE).isSupported) {
                    // Example: with startOffset 1080 and a value of 540, the fraction is 0.5, so the
                    // padding is half of maxPadding.
                    val padding = RxUtils.lerp(1 - (anim.animatedValue as Float) / startOffset, 0, maxPadding).toInt()
                    // The view may already be gone during the animation, so a null layout is skipped.
                    val layout = observer.fragment.findCachedViewById(ViewIds.ViewId.pr_layout) as PullRefreshLayout?
                    if (layout != null) {
                        // Only the top padding changes; the left, right and bottom padding are set
                        // to 0.
                        layout.setPadding(0, padding, 0, 0)
                    }
                }
            }
        }
}

    /**
     * Shows or hides the team info panel for each team-list result, and starts the expiry
     * countdown and the list-padding slide.
     */
    class TeamInviteObserver<T>(val homeFragment: ChatHomeFragment) : Observer<T?> {
        override fun onChanged(entity: T?) {
            // The cast is unchecked, so only emissions of TeamP2PListEntity reach this branch; a null
            // value or show_banner other than 1 hides the info panel.
            if (entity != null && (entity as TeamP2PListEntity).show_banner == 1) {
                // The invite banner and the info panel take turns: showing the info panel hides
                // the banner.
                homeFragment.requireView().findViewById<ShadowLayout>(ViewId.ll_team_invite).setVisible(false)
                homeFragment.requireView().findViewById<LinearLayout>(ViewId.ll_team_info).setVisible(true)

                // The status and time together decide whether the expiry countdown is shown.
                val status = entity.team_status
                val time = entity.date_time_unix
                // The expiry countdown is only shown for these states and when a time is set
                val showExpire = (status == EventP2PStatus.STATUS_INVITED || status == EventP2PStatus.STATUS_ACCEPTED_INVITEE_APPLY_CHANGE_TIME || status == EventP2PStatus.STATUS_ACCEPTED_INVITEE_CANCEL || status == EventP2PStatus.STATUS_ACCEPTED_INVITER_CANCEL) && time != 0L

                // Both avatars use the same default drawable, a width of 2 and an opaque white value
                // for the two transforms.
                UiUtils.loadImageWithTwoTransforms(
                    ChatHomeFragment.contextOf(homeFragment),
                    homeFragment.requireView().findViewById<ImageView>(ViewId.iv_from_avatar),
                    entity.invitor_headimg,
                               R.drawable.ic_user_avatar_default,
                               2,
                               0xFFFFFFFF.toInt())

                UiUtils.loadImageWithTwoTransforms(
                ChatHomeFragment.contextOf(homeFragment),
                homeFragment.requireView().findViewById<ImageView>(ViewId.iv_to_avatar),
                entity.invitee_headimg,
                               R.drawable.ic_user_avatar_default,
                               2,
                               0xFFFFFFFF.toInt())

                // The title shows the team's current action text, and the summary shows its
                // description.
                homeFragment.requireView().findViewById<TextView>(ViewId.tv_team_title).text = entity.team_status_action
                homeFragment.requireView().findViewById<TextView>(ViewId.tv_team_summary).text = entity.desc

                // The expiry text is hidden for other statuses or a zero time, and no ticker is
                // started in those cases.
                homeFragment.requireView().findViewById<TextView>(ViewId.tv_expire_date).setVisible(showExpire)

                // Any countdown from an earlier emission is cleared before a new one may start, so two
                // tickers never update the expiry text at once.
                ChatHomeFragment.resetCountdown(homeFragment)
                if (showExpire) {
                    // Ticks once per second, with the first tick at once (initial delay 0), on the
                    // computation scheduler; results are delivered on the main thread so the consumer
                    // can touch views.
                    ChatHomeFragment.bindDisposable(homeFragment, Observable.interval(0, 1, TimeUnit.SECONDS).computationToMainThread().subscribe(CountdownConsumer(entity, this)))
                }

                // The status text is set after the countdown has started, so the first tick runs
                // on the next main-thread pass.
                homeFragment.requireView().findViewById<TextView>(ViewId.tv_team_status).text = entity.team_status_desc

                // The 600 ms slide from 0 to the adapted 110 px height runs only when the session type
                // panel is expanded.
                if (ChatHomeFragment.getSessionTypeProperties(homeFragment).isExpanded) {
                    // The same adapted height of 110 is used as the padding target by the banner
                    // slide in UserAccessObserver.
                    val displayHeight = ScreenAdapter.adaptHeight(110).toFloat()
                    ObjectAnimator.ofFloat(0f, displayHeight).apply {
                        duration = 600
                        interpolator = DecelerateInterpolator()
                        // The listener turns each animated value into the list's top padding.
                        addUpdateListener(InfoSlideListener(displayHeight, this@TeamInviteObserver))
                    }.start()
                }
            } else {
                // Hides the info panel. Any countdown from an earlier emission is not reset on
                // this path.
                homeFragment.requireView().findViewById<LinearLayout>(ViewId.ll_team_info).setVisible(false)
                val inviteLayout = homeFragment.requireView().findViewById<ShadowLayout>(ViewId.ll_team_invite)
                // Bottom padding is dropped only when the invite layout is also gone, so the list
                // keeps its room while either panel is showing.
                if (inviteLayout.visibility == View.GONE) {
                    homeFragment.requireView().findViewById<PullRefreshLayout>(ViewId.pr_layout).setPadding(0, 0, 0, 0)
                }
            }
        }
    

        /**
         * Ticks the invite countdown once per emission, ignoring the emitted value.
         */
        class CountdownConsumer<T>(private val entity: TeamP2PListEntity, private val observer: TeamInviteObserver<*>) : Consumer<T> {

            companion object {
                @JvmField
                var changeQuickRedirect: ChangeQuickRedirect? = null
            }

            override fun accept(value: T) {
                if (!PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, 3844, arrayOf<Class<*>>(Any::class.java), Void.TYPE).isSupported) {
                    // The tick count is cast to Long and passed on, but the remaining time comes
                    // only from the entity.
                    updateCountdown(value as Long)
                }
            }

            /**
             * The parameter is not read; each call lowers entity.left_time by exactly one second.
             */
            fun updateCountdown(it: Long) {
                if (!PatchProxy.proxy(arrayOf<Any?>(it), this, changeQuickRedirect, false, 3845, arrayOf<Class<*>>(Long::class.javaObjectType), Void.TYPE).isSupported) {
                    // The entity is mutated in place, so every tick subtracts one second from the shared
                    // left_time.
                    entity.left_time = entity.left_time - 1L
                    // Read after the decrement, so a left_time of 1 becomes 0 on the next tick and
                    // reaches the unlock branch.
                    val leftTime = entity.left_time
                    // At zero or below, the session is marked unlocked and the text is no longer updated.
                    if (leftTime <= 0L) {
                        ChatHomeFragment.viewModelOf(observer.homeFragment).setSessionUnlocked(observer.homeFragment.sessionId, true)
                    } else {
                        // remaining seconds shown as hh:mm:ss
                        val hours = (leftTime / 3600).toInt()
                        // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as
                        // "01:02:05".
                        val minutes = ((leftTime - hours * 3600) / 60).toInt()
                        // The seconds left over after the whole hours and minutes are removed,
                        // always between 0 and 59.
                        val seconds = (leftTime - hours * 3600 - minutes * 60).toInt()
                        // Looked up on each tick through the fragment's cached views and cast
                        // without a null check.
                        val expireDate = observer.homeFragment.findCachedViewById(ViewIds.ViewId.tv_expire_date) as TextView
                        // Only values below 10 are padded, so hours can take more than two digits;
                        // for example, 360000 seconds shows as 100:00:00.
                        expireDate.text = String.format("%1\$s:%2\$s:%3\$s",
                                if (hours < 10) "0$hours" else hours.toString(),
                                if (minutes < 10) "0$minutes" else minutes.toString(),
                                if (seconds < 10) "0$seconds" else seconds.toString())
                    }
                }
            }
        }

        /**
         * Sets the pull-refresh top padding from the animated value scaled against startOffset.
         */
        class InfoSlideListener(private val startOffset: Float, private val observer: TeamInviteObserver<*>) : ValueAnimator.AnimatorUpdateListener {

            companion object {
                @JvmField
                var changeQuickRedirect: ChangeQuickRedirect? = null
            }

            /**
             * Runs on every frame of the info-panel slide, from 0 up to startOffset.
             */
            override fun onAnimationUpdate(anim: ValueAnimator) {
                if (!PatchProxy.proxy(arrayOf<Any?>(anim), this, changeQuickRedirect, false, 3846, arrayOf<Class<*>>(ValueAnimator::class.java), Void.TYPE).isSupported) {
                    // The animated value is divided by startOffset, which must not be zero.
                    val padding = RxUtils.lerp((anim.animatedValue as Float) / startOffset, 0, startOffset).toInt()
                    // The layout may be gone mid-animation, and a null view is skipped.
                    val layout = observer.homeFragment.findCachedViewById(ViewIds.ViewId.pr_layout) as PullRefreshLayout?
                    if (layout != null) {
                        // The top padding follows the slide, and the other three sides are set to
                        // 0.
                        layout.setPadding(0, padding, 0, 0)
                    }
                }
            }
        }
}
}

/*
 * Runs a help-service chat screen on the NIM message service. It pages stored messages into a
 * list, sends text, images and videos, and opens web pages or media previews from message rows.
 * Data flows through the ViewModel. initData checks whether the newest message has expired. The
 * hasRecentMessage result then either seeds greeting and question messages or goes straight to
 * loading stored messages, and each localMessages result fills the messages list handed to the
 * MessageListManager. Picked or captured media return through onActivityResult, pass through the
 * ViewModel's imageFiles or videoPath, and are sent from those observers.
 */
package com.garlavo.liudao.ui.chat

import android.Manifest
import android.content.Intent
import android.graphics.Rect
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.view.View
import android.widget.ListView
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.jakewharton.rxbinding2.view.RxView
import com.garlavo.liudao.R
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.event.MessageEntry
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.md5Hex
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.QuestionListEntity
import com.garlavo.liudao.nim.QuestionAttachment
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.router.FragmentStarter
import com.garlavo.liudao.ui.GLCaptureActivity
import com.garlavo.liudao.widget.chatrow.ChatRowActionCallback
import com.garlavo.liudao.widget.chatrow.ChatRowFactory
import com.renvafen.albums.selector.bean.Album
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteRegister
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AlertDialog
import com.netease.nimlib.sdk.NIMSDK
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimui.domain.NimEmoji
import com.netease.nimui.messageutil.MessageHelper
import com.netease.nimui.userinfo.UserInfoBinder
import com.netease.nimui.widget.MessageListManager
import com.netease.nimui.widget.NimChatInputMenu2.ChatInputMenuListener
import com.netease.nimui.widget.NimChatMoreMenu.MenuItemClickListener
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_help_service.*
import java.io.File

class HelpServiceFragment : LifecycleFragment<ChatViewModel>() {

    /**
     * Set by Param.bindParam from the "session_id" argument. It must be filled before initData
     * binds user info and builds messages, because every send and load call reads it.
     */
    @JvmField
    var sessionId: String? = null
    private val sessionType: SessionTypeEnum by lazy { MessageHelper.toSessionType(1) }
    /**
     * Chat history held oldest first: older pages are inserted at index 0, and newer pages and bus
     * events are appended at the end. getLastMessage reads both ends of it.
     */
    private val messages = ArrayList<IMMessage>()
    private var messageAdapter: MessageListManager? = null

    /**
     * Paging direction flag. getLastMessage uses it to choose the anchor, and the localMessages
     * observer uses it to choose between prepending and appending, so it must be set before
     * loadLocalMessages is called.
     */
    private var loadingOlder: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_help_service
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener {
            pop()
        }
        Router.getInstance().inject(this)
        // Pulling down on the list loads the page before the oldest message shown; finishRefresh
        // in the localMessages and messageLiveData observers ends the spinner.
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                loadOlderMessages()
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        val sessionName = title_bar.title
        // Binds user info for this session, using the title bar's current title as the display
        // name.
        UserInfoBinder(mContext, sessionId, null, sessionName).bind()
        // The list manager is created before the input menu is wired, because the menu's touch and
        // layout hooks in setupMessageList refer to it.
        setupMessageList()
        input_menu.hideMenus()
        input_menu.setChatInputMenuListener(InputMenuListener())
        setupInputMenuItems()
        input_menu.setMoreMenuListener(MoreMenuListener())
        // Called after the more-menu items and both listeners are set, so it sees the full
        // configuration.
        input_menu.setupMenuListeners()
        // The anchor is the newest message, or the empty placeholder from getLastMessage when
        // nothing is loaded yet; the hasRecentMessage observer below receives the answer.
        viewModel.checkMessageExpired(getLastMessage())
    }


    override fun initView() {
        // A true result seeds a tip and a greeting text and requests the question list, whose
        // observer then loads messages. Any other result loads stored messages directly, so either
        // branch ends in loadNewerMessages.
        viewModel.hasRecentMessage?.observe(this, android.arch.lifecycle.Observer {
            if (it == true) {
                MessageHelper.createAndSaveTipMessage(sessionId, sessionType, "甜心妹妹为你服务", false)
                MessageHelper.createAndSaveTextMessage(sessionId, sessionType, "我是甜心妹妹，很高兴为您服务，请输入一句话准确描述您的问题", false)
                viewModel.loadQuestionList()
            } else {
                loadNewerMessages()
            }
        })
        // A null list skips the custom question message, but loadNewerMessages still runs so the
        // screen is never left empty.
        viewModel.questionList?.observe(this, android.arch.lifecycle.Observer {
            val questionList = it as List<QuestionListEntity>?
            if (questionList != null) {
                val attachment = QuestionAttachment(4)
                attachment.questionList = questionList
                MessageHelper.createAndSaveCustomMessage(sessionId, sessionType, attachment)
            }
            loadNewerMessages()
        })
        // The refresh spinner stops on every result, including an empty or null page.
        viewModel.localMessages?.observe(this, android.arch.lifecycle.Observer {
            val localMessages = it as List<IMMessage>?
            pr_layout?.finishRefresh()
            if (localMessages != null && localMessages.isNotEmpty()) {
                // Example: ten older messages arrive, so they are inserted at indices 0 to 9 and
                // selectItem receives 9, the last row of the new batch, just above the message
                // that was on top before.
                if (loadingOlder) {//更早的消息插到列表顶部
                    messages.addAll(0, localMessages)
                    messageAdapter?.selectItem(localMessages.size - 1)
                } else {
                    messages.addAll(localMessages)
                    messageAdapter?.clearAdapter()
                }
            }
            // Posting defers the transcript-mode change until the list has handled the data change
            // queued above.
            lv_chat_message?.let { listView -> listView.post(ScrollToBottomRunnable(listView)) }
        })
        // hideLoading pairs with the showLoading in onActivityResult; each file in the result is
        // sent as a separate image message.
        viewModel.imageFiles?.observe(this, android.arch.lifecycle.Observer {
            mActivity.hideLoading()
            it?.forEach {
                viewModel.prepareSendHelper(sessionType, sessionId).sendImage(it.path)
            }
        })
        viewModel.videoPath?.observe(this, android.arch.lifecycle.Observer {
            mActivity.hideLoading()
            if (it != null) {
                val file = File(it)
                val retriever = MediaMetadataRetriever()
                retriever.setDataSource(it)
                val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                val w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                val h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                val rot = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                retriever.release()
                // Missing metadata falls back to 0 ms duration and a 100 by 100 size, so sendVideo
                // always gets numbers.
                val duration_ = if (duration != null) java.lang.Long.valueOf(duration)!! else 0L
                var w_ = if (w != null) Integer.valueOf(w)!! else 100
                var h_ = if (h != null) Integer.valueOf(h)!! else 100
                val rot_ = if (rot != null) Integer.valueOf(rot)!! else 0
                // The width and height are stored before rotation. Example: a 1920 by 1080 clip
                // tagged with rotation 90 is sent as width 1080 and height 1920, which matches how
                // it plays.
                if (rot_ == 90 || rot_ == 270) {
                    val temp = h_
                    h_ = w_
                    w_ = temp
                }
                // The MD5 of the file is passed along with the video as its checksum.
                val md5 = md5Hex(it)
                viewModel.prepareSendHelper(sessionType, sessionId).sendVideo(file, duration_, w_, h_, md5)
            }
        })

        // Error or status text from the ViewModel ends any loading dialog and refresh spinner
        // before it is shown as a toast.
        viewModel.messageLiveData.observe(this, android.arch.lifecycle.Observer {
            mActivity.hideLoading()
            pr_layout.finishRefresh()
            UiUtils.showToast(mContext, it)
        })
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // The activity flag is true only while this chat is the visible fragment.
        mActivity.isChatVisible = true
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        mActivity.isChatVisible = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Tearing down the view marks the session as read, stops the manager's message observation
        // and drops its row listener. It also unregisters this fragment from RxBus, pairing with
        // registerRxBus.
        NIMSDK.getMsgService().clearUnreadCount(sessionId, sessionType)
        messageAdapter?.observeMessages(false)
        messageAdapter?.setItemListener(null)
        RxBus.getDefault().unregister(this)
    }

    override fun onBackPressed(): Boolean {
        return input_menu.collapseExtend()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Request code 22 matches the capture activity started in requestCaptureAndOpen. An
            // output_type of 1 is routed as an image and 2 as a video, and any other type is
            // ignored.
            22 -> {
                data?.let {
                    val type = it.getIntExtra("output_type", 0)
                    val path = it.getStringExtra("output_path")
                    when (type) {
                        1 -> {
                            val imageFiles = ArrayList<File>()
                            imageFiles.add(File(path))
                            // Setting the LiveData value sends the captured file through the same
                            // observer used for compressed album images.
                            viewModel.imageFiles?.value = imageFiles
                        }
                        2 -> {
                            viewModel.videoPath?.value = path
                        }
                    }
                }
            }
            REQUEST_ALBUM -> {
                val result = data?.getParcelableArrayListExtra<Album>("select_result")
                if (result != null && result.isNotEmpty()) {
                    val album = result[0]
                    // Only the first selected item's media type is checked. A type of 2 sends just
                    // that one item as a video; anything else compresses the whole selection as
                    // images.
                    if (album.mediaType == 2) {
                        mActivity.showLoading()
                        viewModel.sendVideo(album)
                    } else {
                        mActivity.showLoading()
                        viewModel.compressImages(result)
                    }
                }
            }
        }
    }

    override fun registerRxBus() {
        super.registerRxBus()
        val rxBus = RxBus.getDefault()
        val flowable = rxBus.toObservable(MessageEntry::class.java)
        // The subscription is stored with RxBus under this fragment so that onDestroyView can
        // remove it.
        rxBus.register(this, flowable.ioToMainThread().subscribeWith(object : RxBusObserver<MessageEntry>() {
            override fun onEvent(event: MessageEntry) {
                //过滤非当前session的消息
                val msg = event.message
                // Events for other sessions are dropped. Matching messages are appended to the
                // end, just like a newer page.
                if (msg.sessionId == sessionId) {
                    messages.add(event.message)
                    messageAdapter?.clearAdapter()
                }
            }
        }))
    }

    private fun loadNewerMessages() {
        // The flag is cleared before the call, so getLastMessage in the argument list anchors on
        // the newest message and ten messages are requested after it.
        loadingOlder = false
        viewModel.loadLocalMessages(getLastMessage(), 10, loadingOlder)
    }

    private fun loadOlderMessages() {
        val listView: ListView = lv_chat_message
        // Normal transcript mode stops the list from jumping to the bottom when rows are
        // prepended; the posted ScrollToBottomRunnable restores always-scroll after the page
        // loads.
        listView.transcriptMode = ListView.TRANSCRIPT_MODE_NORMAL
        // Set before the call so that getLastMessage returns the oldest message as the anchor.
        loadingOlder = true
        viewModel.loadLocalMessages(getLastMessage(), 10, loadingOlder)
    }

    private fun getLastMessage(): IMMessage {
        // With no messages loaded, a placeholder built with time 0 stands in as the anchor,
        // whatever the paging direction.
        return if (messages.size == 0) {
            MessageBuilder.createEmptyMessage(sessionId, sessionType, 0)
        } else {
            if (loadingOlder) {
                messages[0]
            } else {
                messages[messages.size - 1]
            }
        }
    }

    private fun setupInputMenuItems() {
        // The title, icon and type-code arrays are read by the same index, so all three must keep
        // the same length and order.
        for (i in getTitleIds().indices) {
            input_menu.setMoreMenuItems(getTitleIds()[i], getIconIds()[i], getTypeCodes()[i])
        }
    }

    private fun requestStoragePermission() {
        XXPermissions.with(mActivity)
                .permission(Permission.Group.STORAGE)
                .request(object : OnPermission {

                    // The album picker opens on any grant callback; isAll is not checked here.
                    override fun hasPermission(granted: List<String>, isAll: Boolean) {
                        pickAlbumMedia(2, 6, false, false, false)
                    }

                    override fun noPermission(denied: List<String>, never: Boolean) {
                        AlertDialog(mContext).create()
                                .setTitle("温馨提示")
                                .setMessage(getString(R.string.apply_permission_storage_hint))
                                .setNegativeButton(getString(R.string.cancel),null)
                                .setPositiveButton("带我去设置", View.OnClickListener {
                                    XXPermissions.gotoPermissionSettings(mContext)
                                })
                                .show()
                    }
                })
    }

    private fun requestCaptureAndOpen() {
        XXPermissions.with(mActivity)
                .permission(Manifest.permission.CAMERA)
                .permission(Permission.Group.STORAGE)
                .permission(Manifest.permission.RECORD_AUDIO)
                .request(object : OnPermission {

                    override fun hasPermission(granted: List<String>, isAll: Boolean) {
                        // The capture screen opens only when all three permissions are granted. It
                        // is limited to 30,000 ms of recording and uses request code 22, which
                        // onActivityResult handles.
                        if (isAll) {
                            startActivityForResult(Intent(mContext, GLCaptureActivity::class.java).putExtra("record_duration", 30 * 1000L).putExtra("video_cut", false), 22)
                        }
                    }

                    override fun noPermission(denied: List<String>, never: Boolean) {
                        AlertDialog(mContext).create()
                                .setTitle("温馨提示")
                                .setMessage(if (denied.isNotEmpty() && denied[0] == Manifest.permission.CAMERA) {
                                    getString(R.string.apply_permission_camera_hint)
                                } else {
                                    if (denied.isNotEmpty() && denied[0] == Manifest.permission.RECORD_AUDIO) {
                                        getString(R.string.apply_permission_audio_hint)
                                    } else {
                                        getString(R.string.apply_permission_storage_hint)
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel),null)
                                .setPositiveButton("带我去设置", View.OnClickListener {
                                    XXPermissions.gotoPermissionSettings(mContext)
                                })
                                .show()
                    }
                })
    }

    class Route : RouteRegister {
        override fun registerRoute(map: MutableMap<String, RouteMeta>) {
            // Registers this fragment under its route path, so Router requests for that path build
            // this class.
            val meta = RouteMeta.build(RouteType.FRAGMENT, HelpServiceFragment::class.java, "liudao://customer_service")
            map[meta.path] = meta
        }
    }

    class Param : ParamBinder {
        override fun bindParam(target: Any?) {
            val fragment = target as HelpServiceFragment
            // arguments must be present or the !! throws; a missing key leaves sessionId null.
            fragment.sessionId = fragment.arguments!!.getString("session_id")
        }
    }

    private inner class InputMenuListener : ChatInputMenuListener {
        override fun onSendText(text: String?) {
            // Text from the input bar goes out through a send helper prepared for this session on
            // each call.
            viewModel.prepareSendHelper(sessionType, sessionId).sendText(text)
        }

        override fun onInputViewClicked(view: View) {
            scrollToView(view)
        }

        override fun onTextChanged(text: String?) {
        }

        /**
         * Closing the extended panel also hides the soft keyboard.
         */
        override fun onExtendAreaHidden() {
            hideSoftInput()
        }

        override fun onBigEmojiSelected(nimEmoji: NimEmoji?) {
        }
    }


    private inner class MoreMenuListener : MenuItemClickListener {

        override fun onMenuItemClick(itemId: Int, view: View?) {
            // Item ids are the typeCodes from the companion object: 1 asks for storage and then
            // opens the album, and 2 asks for camera, storage and audio and then opens capture.
            when (itemId) {
                1 -> {
                    requestStoragePermission()
                }
                2 -> {
                    requestCaptureAndOpen()
                }
            }
        }

    }

    private inner class ChatActionListener : ChatRowActionCallback {

        override fun onActionClick(actionType: Int, value: String?) {
            // Action type 2 opens the value as a URL on the web route. Every other action type
            // builds a text message from the value.
            if (actionType == 2) {
                Router.getInstance()
                        .buildBundleRequest("liudao://web")
                        .withExtra("url", value)
                        .callback(FragmentRouter(this@HelpServiceFragment))
                        .navigate()
            } else {
                MessageHelper.createTextMessage(sessionId, sessionType, value)
            }
        }

        override fun onUuidClicked(uuid: String?) {
        }

        override fun onUrlClicked(url: String?) {
        }

        override fun onMessageResend(message: IMMessage?) {
            // Resend passes the failed message back through the session's send helper with the
            // flag set to true.
            viewModel.prepareSendHelper(sessionType, sessionId).sendMessage2(message, true)
        }

        override fun onMessageLongClicked(message: IMMessage?, eventView: View?): Boolean {
            val type = message?.msgType
            // Only image and video messages with the matching attachment class open a preview.
            // Each preview holds that single item and the row's on-screen bounds, taken from
            // getGlobalVisibleRect.
            if (message != null && type != null) {
                when (type) {
                    MsgTypeEnum.image -> {
                        val attachment = message.attachment
                        if (attachment is ImageAttachment) {
                            val rect = Rect()
                            eventView?.getGlobalVisibleRect(rect)
                            val albumList = ArrayList<AlbumListEntity>()
                            albumList.add(AlbumListEntity(message.uuid, source_url = attachment.url, thumb = attachment.thumbUrl, width = attachment.width, height = attachment.height, bounds = rect))
                            openAlbumPreview(albumList)
                        }
                    }
                    MsgTypeEnum.video -> {
                        val attachment = message.attachment
                        if (attachment is VideoAttachment) {
                            val rect = Rect()
                            eventView?.getGlobalVisibleRect(rect)
                            val albumList = ArrayList<AlbumListEntity>()
                            albumList.add(AlbumListEntity(message.uuid, 2, attachment.url, attachment.thumbUrl, width = attachment.width, height = attachment.height, bounds = rect))
                            openAlbumPreview(albumList)
                        }
                    }
                    else -> {}
                }
            }
            // Returns true for every long click, including ignored types and null messages.
            return true
        }

        override fun onMessageClicked(message: IMMessage?, eventView: View?) {

        }

    }

    /** The tapped input keeps the newest message in view. */
    private fun scrollToView(view: View) {
        // Does nothing while the list is empty; otherwise it selects the last index.
        if (messages.isNotEmpty()) lv_chat_message.setSelection(messages.size - 1)
    }

    private fun openAlbumPreview(img: ArrayList<AlbumListEntity>) {
        // The preview is started from the top fragment's extra transaction, not from this
        // fragment.
        Router.getInstance().buildBundleRequest("liudao://album/view").withExtra("album_list", img).callback(FragmentStarter(getTopFragment().extraTransaction())).navigate()
    }

    private fun setupMessageList() {
        messageAdapter = MessageListManager(mContext, lv_chat_message)
        messageAdapter?.setupAdapter(messages, ChatRowFactory())
        messageAdapter?.observeMessages(true)
        messageAdapter?.setItemListener(ChatActionListener())
        // Touching the list closes the keyboard and menus; returning false still lets the list
        // scroll and handle clicks.
        lv_chat_message.setOnTouchListener { _, _ ->
            hideSoftInput()
            input_menu.hideMenus()
            false
        }
        val rootView = mActivity.window.decorView
        addDisposable(RxView.globalLayouts(rootView).subscribe(object : Consumer<Any> {
            // Holds the visible height from the first layout pass and is never updated after that,
            // so later differences are always measured from that first height.
            var lastHeight: Int = 0
            override fun accept(t: Any) {
                val rect = Rect()
                rootView.getWindowVisibleDisplayFrame(rect)
                val rootHeight = rect.height()
                if (lastHeight == 0) {
                    lastHeight = rootHeight
                } else {
                    // Example: a first height of 1800 px that drops to 1000 px when the keyboard
                    // opens gives 800 px for the extend panel; returning to 1800 px gives 0.
                    val heightDifference = lastHeight - rootHeight
                    input_menu.setExtendHeight(heightDifference)
                }
            }
        }))
    }

    companion object {
        /**
         * These three arrays are read in parallel by setupInputMenuItems, so index 0 is the album
         * entry and index 1 the camera entry.
         */
        private val titleResIds = intArrayOf(R.string.attach_album, R.string.attach_camera)
        private val iconResIds = intArrayOf(R.drawable.nim_chat_album_selector, R.drawable.nim_chat_camera_selector)
        private val typeCodes = intArrayOf(1, 2)

        fun getTitleIds(): IntArray {
            return titleResIds
        }

        fun getIconIds(): IntArray {
            return iconResIds
        }

        fun getTypeCodes(): IntArray {
            return typeCodes
        }
    }

    private class ScrollToBottomRunnable(private val view: ListView) : Runnable {

        override fun run() {
            // Switches the list back to always-scroll so that later data changes keep the newest
            // row in view.
            view.transcriptMode = ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL
        }

    }

}

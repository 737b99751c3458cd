/*
 * A chat screen's view model that turns IM SDK queries and backend requests into LiveData values
 * the screen observes, with errors sent to messageLiveData. The userAccess entity, loaded once per
 * session, drives most decisions: which button handler runs, how free messages are counted,
 * whether a leave message is sent, and whether sent messages are stored locally. Team invitation
 * state lives in teamP2PList. Each reload of it patches the matching local messages' attachments
 * and reposts them on RxBus. Dialog and routing work goes to three lazily created helper view
 * models, which clearDisposables tears down together with this model's own subscriptions.
 */
package com.garlavo.liudao.ui.chat

import com.garlavo.liudao.LiuDaoApplication
import android.arch.lifecycle.MutableLiveData
import android.text.TextUtils
import android.view.View
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.addAllIfNotEmpty
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.base.PaymentViewModel
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.UploadViewModel
import com.garlavo.liudao.base.WechatUnlockViewModel
import com.garlavo.liudao.event.MessageEntry
import com.garlavo.liudao.genderPronoun
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.EventP2PStatus
import com.garlavo.liudao.model.CommonActionShow
import com.garlavo.liudao.model.HelpServiceModel
import com.garlavo.liudao.model.ImUserModel
import com.garlavo.liudao.model.ImpressModel
import com.garlavo.liudao.model.PrivilegeModel
import com.garlavo.liudao.model.ReceiveRPResult
import com.garlavo.liudao.model.RedPacketModel
import com.garlavo.liudao.model.SettingModel
import com.garlavo.liudao.model.TeamP2PApi
import com.garlavo.liudao.model.TeamP2pModel
import com.garlavo.liudao.model.UserAccessModel
import com.garlavo.liudao.model.UserHomeModel
import com.garlavo.liudao.model.entity.CommonListEntity
import com.garlavo.liudao.model.entity.PrivilegeUseEntity
import com.garlavo.liudao.model.entity.QuestionListEntity
import com.garlavo.liudao.model.entity.RedPacketEntity
import com.garlavo.liudao.model.entity.TeamP2PListEntity
import com.garlavo.liudao.model.entity.UserAccessEntity
import com.garlavo.liudao.model.enums.AttributeEnum
import com.garlavo.liudao.model.table.ChatFreeMsgTable
import com.garlavo.liudao.model.table.ChatUnlockTable
import com.garlavo.liudao.model.table.ChatWaitReplyTable
import com.garlavo.liudao.nim.MessageSender
import com.garlavo.liudao.nim.RedPacketAttachment
import com.garlavo.liudao.nim.SnapchatAttachment
import com.garlavo.liudao.nim.TeamP2PActionAttachment
import com.garlavo.liudao.nim.TeamP2PPubAttachment
import com.garlavo.liudao.nim.TeamP2PResultAttachment
import com.renvafen.albums.selector.bean.Album
import com.renvafen.utils.LogHelper
import com.renvafen.video.VideoCallback
import com.renvafen.video.VideoCompressor
import com.renvafen.widget.BaseDialog
import com.netease.nimlib.sdk.NIMSDK
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimui.messageutil.MessageHelper
import com.netease.nimui.messageutil.UserInfoCache
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import top.zibin.luban.Luban

class ChatViewModel : BaseViewModel() {

    /**
     * Like every LiveData holder here, the getter creates the instance on first read and the
     * setter is private, so observers and writers always share one object. Null is returned only
     * if the getter is bypassed.
     */
    var questionList: MutableLiveData<List<QuestionListEntity>>? = null
        get() {
            if (field == null) field = MutableLiveData()
            return field
        }
        private set

    /**
     * On failure null is posted rather than keeping the old list, so an observer can treat null as
     * "nothing to show".
     */
    fun loadQuestionList() {
        addDisposable(HelpServiceModel().frequentlyQuestionList?.ioToMainThread()?.subscribeWith(object :
            ResultObserver<CommonListEntity<QuestionListEntity>>() {
            override fun onSuccess(data: CommonListEntity<QuestionListEntity>?) {
                questionList?.value = data?.list
            }

            override fun onFailure(message: String?) {
                questionList?.value = null
            }
        }))
    }

    var localMessages: MutableLiveData<List<IMMessage>>? = null
        get() {
            if (field == null) field = MutableLiveData()
            return field
        }
        private set
    var giftMessage: MutableLiveData<IMMessage>? = null
        get() {
            if (field == null) field = MutableLiveData()
            return field
        }
        private set
    var redPacket: MutableLiveData<RedPacketEntity>? = null
        get() {
            if (field == null) field = MutableLiveData()
            return field
        }
        private set
    var redPacketMessage: MutableLiveData<ReceiveRPResult>? = null
        get() {
            if (field == null) field = MutableLiveData()
            return field
        }
        private set

    /**
     * Decides which messages count toward the free-message quota and the first-impression check:
     * text, image, video, audio and location types, plus any message with a snapshot attachment. A
     * null message is never chargeable.
     */
    private fun isChargeableMessage(message: IMMessage?) = message != null
            && (message.msgType == MsgTypeEnum.text
            || message.msgType == MsgTypeEnum.image
            || message.msgType == MsgTypeEnum.video
            || message.msgType == MsgTypeEnum.audio
            || message.msgType == MsgTypeEnum.location
            || message.attachment is SnapchatAttachment)

    /**
     * The direction is QUERY_OLD when newer is true or the anchor has no timestamp, and QUERY_NEW
     * otherwise. The final true asks the SDK to order the result.
     */
    fun loadLocalMessages(anchor: IMMessage, limit: Int, newer: Boolean) {
        val msgService = NIMSDK.getMsgService()
        var direction = QueryDirectionEnum.QUERY_OLD
        if (newer || anchor.time == 0L)
            direction = QueryDirectionEnum.QUERY_OLD
        else {
            direction = QueryDirectionEnum.QUERY_NEW
        }
        msgService.queryMessageListEx(anchor, direction, limit, true).setCallback(object :
            RequestCallbackWrapper<List<IMMessage>>() {
            // The whole batch is posted before the per-message pass. That pass repeats gift
            // detection and team binding on history, but passes false so loading a page of N team
            // messages does not start N list reloads.
            override fun onResult(code: Int, localMessages: List<IMMessage>?, exception: Throwable?) {
                if (code == 200) {
                    this@ChatViewModel.localMessages?.value = localMessages
                    LogHelper.info("从本地加载了>>>>>>>${localMessages?.size}条消息.")
                    localMessages?.run {
                        if (isNotEmpty()) {
                            localMessages.forEach {
                                checkGiftMessage(it)
                                handleTeamP2PMessage(it, false)
                            }
                        }
                    }
                } else {
                    LogHelper.error("消息获取失败>>>${exception?.message}")
                    // On a non-200 code the exception may be null, so observers can receive a null
                    // error text.
                    messageLiveData.value = exception?.message
                }
            }
        })
    }

    /**
     * Cached copy from chatView, filled lazily by getPrivilegeUse.
     */
    private var privilegeUse: PrivilegeUseEntity? = null

    /** True until the first user access arrives: the screen is opening. */
    fun isOpen(): Boolean = sendEnabled

    /** True until the first team list arrives, so its panel slides in only once. */
    val isExpanded: Boolean
        get() = teamBannerShown

    /** The team countdown ran out: the session counts as unlocked and the team state is reloaded. */
    fun setSessionUnlocked(sessionId: String?, unlocked: Boolean) {
        // This boolean is also removed from the same cache by loadUserAccess when the access
        // request fails.
        UserInfoCache.putBoolean(sessionId, unlocked)
        loadTeamP2PList(sessionId)
    }

    /**
     * Only a published team invitation whose gift has not been shown yet is pushed to giftMessage.
     * Any other message, or an already-shown gift, leaves the current value untouched.
     */
    fun checkGiftMessage(message: IMMessage) {
        val attachment = message.attachment
        if (attachment is TeamP2PPubAttachment && !attachment.isGiftShow) {
            giftMessage?.value = message
        }
    }

    /**
     * The 1 passed with the id is sent to the gift endpoint as given. The raw response goes to
     * eventLiveData.
     */
    fun loadMessageStatus(p2pId: String?) {
        addDisposable(TeamP2pModel().handleGift(p2pId, 1)?.ioToMainThread()?.subscribeWith(object : ResultObserver<Any>() {
            override fun onSuccess(data: Any?) {
                eventLiveData.value = data
            }

            override fun onFailure(message: String?) {
                messageLiveData.value = message
            }
        }))
    }

    /**
     * The received message and its attachment are bundled only after the server accepts the claim.
     * The inner failure parameter shadows the outer message, so the error text, not the IM
     * message, goes to messageLiveData.
     */
    fun onRedPacketReceived(message: IMMessage, attachment: RedPacketAttachment) {
        addDisposable(RedPacketModel().receiveRedPacket(attachment.redPacketId)?.ioToMainThread()?.subscribeWith(object :
            ResultObserver<Any>() {
            override fun onSuccess(data: Any?) {
                redPacketMessage?.value = ReceiveRPResult(message, attachment)
            }

            override fun onFailure(message: String?) {
                messageLiveData.value = message
            }
        }))
    }

    /**
     * Re-runs the gift check on the last posted gift message. It reposts only while its attachment
     * still reports the gift as unshown.
     */
    fun refreshGiftState() {
        giftMessage?.value?.let {
            checkGiftMessage(it)
        }
    }

    var selectedType: MutableLiveData<Int>? = null
        get() {
            if (field == null) field = MutableLiveData()
            return field
        }
        private set
    var messageNotify: MutableLiveData<Boolean>? = null
        get() {
            if (field == null) field = MutableLiveData()
            return field
        }
        private set

    /**
     * On success the posted value is the negation of the flag that was requested. For example,
     * isNotify = true posts false.
     */
    fun setFriendMessageNotify(sessionId: String?, isNotify: Boolean) {
        NIMSDK.getFriendService().setMessageNotify(sessionId, isNotify)
            .setCallback(object : RequestCallbackWrapper<Void>() {
                override fun onResult(code: Int, result: Void?, exception: Throwable?) {
                    // 设置消息提醒回调处理
                    if (code == 200) {
                        messageNotify?.value = !isNotify
                    } else {
                        messageLiveData.value = exception?.message
                    }
                }
            })
    }

    /**
     * A null result from chatView is not cached, so the next call asks chatView again.
     */
    fun getPrivilegeUse() = run {
        if (privilegeUse == null)
            privilegeUse = chatView?.getPrivilegeUse()
        privilegeUse
    }

    var actionResult: MutableLiveData<Any>? = null
        get() {
            if (field == null) field = MutableLiveData()
            return field
        }
        private set

    /**
     * Consumes a privilege on the server for the given message and action type, then hands the raw
     * response to actionResult.
     */
    fun sendAction(messageId: String?, type: String?) {
        addDisposable(PrivilegeModel().consumePrivilege(messageId, type)?.ioToMainThread()
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    actionResult?.value = data
                }

                override fun onFailure(message: String?) {
                    messageLiveData.value = message
                }
            }))
    }

    /**
     * Compression runs inside Observable.create, so completion and failure arrive through the Rx
     * chain. The output path is built in the external cache directory from the current second,
     * e.g. VID_20240101_120000.mp4 style, and that path, not the callback's File, is what gets
     * emitted.
     */
    fun sendVideo(video: Album) {
        Observable.create(ObservableOnSubscribe<String> { emitter ->

            val inputFile = video.path
            val format = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA)
            val dateFormat = format.format(Date())
            val outputFile =
                LiuDaoApplication.instance.externalCacheDir?.path + File.separator + "VID_" + dateFormat + ".mp4"

            // The constant 3 is passed straight to the compressor. Progress and finish callbacks
            // are deliberately ignored; only success and failure drive the stream.
            VideoCompressor.compress(inputFile, outputFile, 3, object : VideoCallback {
                override fun onSuccess(file: File) {
                    emitter.onNext(outputFile)
                    emitter.onComplete()
                }

                override fun onFailure() {
                    emitter.onError(Throwable("视频压缩失败"))
                }

                override fun onFinish() {

                }

                override fun onProgress(percent: Float) {

                }

            })
        }).ioToMainThread().safeSubscribe(object : Observer<String> {
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {
            }

            // Only the compressed file's path reaches the screen, through videoPath.
            override fun onNext(path: String) {
                videoPath?.value = path
            }

            override fun onError(e: Throwable) {
                messageLiveData.value = e?.message
            }
        })
    }

    /**
     * Starts true and is switched off by the first successful loadUserAccess. Later loads never
     * turn it back on.
     */
    var sendEnabled = true
    var userAccess: MutableLiveData<UserAccessEntity>? = null
        get() {
            if (field == null) field = MutableLiveData()
            return field
        }
        private set

    /**
     * Errors keep any previously loaded access value in place and only report the message.
     */
    fun loadUserAccess(sessionId: String?) {
        addDisposable(UserAccessModel().getUserAccess(sessionId)?.ioToMainThread()?.subscribeWith(object :
            ResultObserver<UserAccessEntity>() {
            override fun onSuccess(data: UserAccessEntity?) {
                userAccess?.value = data
                if (sendEnabled) {
                    sendEnabled = false
                }
            }

            override fun onFailure(message: String?) {
                messageLiveData.value = message
                UserInfoCache.removeBoolean(sessionId)
            }
        }))

    }

    var teamP2PList: MutableLiveData<TeamP2PListEntity>? = null
        get() {
            if (field == null) field = MutableLiveData()
            return field
        }
        private set
    var teamBannerShown = true

    /**
     * The flag sent with the request is true only while no team list has been loaded yet. The
     * doOnNext block runs before the result is stored, so current still holds the previous list
     * when the statuses are compared.
     */
    fun loadTeamP2PList(sessionId: String?, checkStatus: Boolean = false) {
        TeamP2PApi().getTeamP2PInfo(sessionId, teamP2PList?.value == null)
            .doOnNext { result ->
                result.data?.run {
                    val current = teamP2PList?.value
                    // A changed team status, or the very first load, broadcasts
                    // "refresh_user_access" so other subscribers reload the access entity.
                    if (current == null || current.team_status != team_status)
                        RxBus.getDefault().post("refresh_user_access")
                    val msgIds = arrayListOf<String>()
                    msgIds.addAllIfNotEmpty(client_msg_ids)
                    if (msgIds.isNotEmpty()) {
                        // The messages are looked up synchronously by the ids bound to the team.
                        // Each matching message has the server state written into its attachment,
                        // is persisted with updateIMMessageStatus and is reposted as a one-item
                        // MessageEntry so open lists redraw it.
                        NIMSDK.getMsgService().queryMessageListByUuidBlock(msgIds).forEach { localMessage ->
                            val attachment = localMessage.attachment
                            if (attachment is TeamP2PPubAttachment) {
                                attachment.teamDate = date_time
                                attachment.teamStatus = team_status
                            } else if (attachment is TeamP2PActionAttachment) {
                                attachment.teamStatus = team_status
                                // An action attachment still at type 0 is resolved once the server
                                // answers. It becomes 1 when the team status is
                                // STATUS_ACCEPTED_INVITEE_APPLY_CHANGE_TIME, otherwise 2. Nonzero
                                // types are left as they are.
                                if (attachment.actionType == 0) {
                                    if (team_status == EventP2PStatus.STATUS_ACCEPTED_INVITEE_APPLY_CHANGE_TIME)
                                        attachment.actionType = 1
                                    else
                                        attachment.actionType = 2
                                }
                            }
                            NIMSDK.getMsgService().updateIMMessageStatus(localMessage)
                            val entry = MessageEntry()
                            entry.message = localMessage
                            entry.count = 1
                            RxBus.getDefault().post(entry)
                            // With checkStatus, each patched message also triggers a custom
                            // notification of type 3 to the same session. It carries the message
                            // uuid, p2p_id and team_status, so the other side can apply the same
                            // state.
                            if (checkStatus) {
                                val customNotification = JSONObject().apply {
                                    put("type", 3)
                                    put("data", JSONObject().apply {
                                        put("message_id", localMessage.uuid)
                                        put("p2p_id", p2p_id)
                                        put("team_status", team_status)
                                    })
                                }
                                MessageHelper.sendCustomNotification2(localMessage.sessionId, customNotification.toString())
                            }
                        }
                    }
                }
            }
            .ioToMainThread()
            .subscribeWith(object : ResultObserver<TeamP2PListEntity>() {
                override fun onSuccess(data: TeamP2PListEntity?) {
                    teamP2PList?.value = data
                    // Flips teamBannerShown off after the first successful load only. That is the
                    // flag behind isExpanded.
                    if (teamBannerShown) {
                        teamBannerShown = false
                    }
                }

                override fun onFailure(message: String?) {
                    messageLiveData.value = message
                }
            })
    }

    /**
     * Like the other button handlers below, it first copies the current access into chatView and
     * sets publish mode, because chatView's dialogs read those values. Banner status 1 goes to the
     * forbid tip, 2 opens the team hint dialog, and any other value does nothing.
     */
    fun checkTeamBanner() {
        val access = userAccess?.value
        chatView?.userAccess = access
        chatView?.isPublishMode = true
        val bannerStatus = access?.teamp2p_banner_status
        if (bannerStatus == 1) {
            showTeamForbidTip()
        } else if (bannerStatus == 2) {
            chatView?.showTeamHintDialog()
        }
    }

    /**
     * Order of checks: an active team ban shows the server's expiry tip. Otherwise a loaded team
     * list with show_banner == 1 blocks with a local tip. Everything else, including no list at
     * all, opens the VIP flow.
     */
    fun showTeamForbidTip() {
        val access = userAccess?.value
        chatView?.userAccess = access
        chatView?.isPublishMode = true
        if (access?.teamp2p_forbid_status == 1) {
            messageLiveData.value = access?.teamp2p_expire_tips
        } else {
            teamP2PList?.value.run {
                if (this != null && show_banner == 1) {
                    messageLiveData.value = "请先处理进行中的组队"
                } else {
                    chatView?.openVip()
                }
            }
        }
    }

    /**
     * Button types 1, 2 and 5 go through the free-chat check, and 3 and 4 open VIP. Any other
     * value, including a missing access entity, shows chatView's useTip.
     */
    fun updateChatButton() {
        val access = userAccess?.value
        chatView?.userAccess = access
        chatView?.isPublishMode = true
        access?.button_type.apply {
            if (this == 1 || this == 2 || this == 5) {
                showFreeChatDialog()
            } else if (this == 3 || this == 4) {
                chatView?.openVip()
            } else {
                messageLiveData.value = chatView?.useTip
            }
        }
    }

    fun showFreeChatDialog() {
        val access = userAccess?.value
        chatView?.userAccess = access
        chatView?.isPublishMode = true
        val userProfile = LocalDataCache.userInfoTable
        // A missing rank counts as 0. So for a profile with sex == 2, a rank of null or 0 opens
        // the team hint dialog, and a rank of 1 routes to chat unlock.
        if (userProfile.sex == 2 && (access?.rank ?: 0) <= 0) {
            chatView?.showTeamHintDialog()
        } else {
            chatView?.routeChatUnlock()
        }

    }

    var waitTip: MutableLiveData<String>? = null
        get() {
            if (field == null) field = MutableLiveData()
            return field
        }
        private set

    /**
     * Shows the wait tip at most once per user. The first time, a ChatWaitReplyTable row stamped
     * with the current time is saved, and any later call finds it and returns before posting. An
     * empty wait_tips saves nothing.
     */
    fun saveWaitReply() {
        userAccess?.value?.run {
            if (!TextUtils.isEmpty(wait_tips)) {
                val userId = user_id
                val waitReply = LocalDataCache.getChatWaitReply(userId)
                if (waitReply != null)
                    return
                LocalDataCache.saveChatWaitReply(ChatWaitReplyTable(System.currentTimeMillis(), userId))
                waitTip?.value = wait_tips
            }
        }
    }

    fun handleReplyStatus() {
        val access = userAccess?.value
        chatView?.userAccess = access
        chatView?.isPublishMode = true
        // reply_status 1 asks the screen for the unlock dialog and 2 reuses the free-chat path. 3
        // builds a VIP prompt, and anything else, including no access, shows useTip.
        when (access?.reply_status) {
            1 -> {
                unlockDialog?.value = true
            }
            2 -> {
                showFreeChatDialog()
            }
            3 -> {
                // The helper is captured in a local, so the dialog's click still reaches the same
                // instance even if clearDisposables later nulls the property.
                val view = chatView
                if (view != null) {
                    view.unlockDialog.value = CommonActionShow(
                        message = getString(R.string.vip_can_view_reply_tip),
                        positiveBtn = getString(R.string.become_vip_unlock_im),
                        positiveClick = object : BaseDialog.ButtonClickListener {
                            override fun onClick(v: View?) {
                                view.openVip()
                            }
                        },
                        negativeBtn = getString(R.string.cancel)
                    )
                }
            }
            else -> {
                messageLiveData.value = chatView?.useTip
            }
        }
    }

    /**
     * Nothing happens unless chatView allows a WeChat exchange. Then wechat_must_teamp2p == 1
     * forces the team route, and any other value, or no access entity, goes straight to the
     * exchange.
     */
    fun checkWechatTeam() {
        val access = userAccess?.value
        chatView?.userAccess = access
        chatView?.isPublishMode = true
        if (chatView?.checkCanExchangeWechat() == true) {
            if (access != null && access.wechat_must_teamp2p == 1) {
                chatView?.routeTeamChat()
            } else {
                chatView?.routeWechatExchange()
            }
        }
    }

    /**
     * Links the message uuid to the team on the server. The team list is reloaded only when the
     * loaded list belongs to this team and its non-null id list lacks the uuid, so a message that
     * is already bound does not start another reload.
     */
    private fun bindTeamMessage(teamId: String?, message: IMMessage) {
        val clientMsgId = message.uuid
        TeamP2pModel().bindClientMsgId(teamId, clientMsgId)?.ioToMainThread()
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    LogHelper.debug("绑定一对一组队消息id>>${clientMsgId}成功")
                    teamP2PList?.value?.run {
                        if (p2p_id == teamId) {
                            val msgIds = client_msg_ids
                            if (msgIds != null && !msgIds.contains(clientMsgId)) {
                                loadTeamP2PList(message.sessionId)
                            }
                        }
                    }
                }

                override fun onFailure(message: String?) {
                    LogHelper.debug("绑定一对一组队消息id>>>$message")
                }
            })
    }

    /**
     * Published and action team messages reload the list (unless postMessage is false) and are
     * bound to their team. Result messages only reload, because they carry no team id to bind.
     */
    fun handleTeamP2PMessage(message: IMMessage, postMessage: Boolean = true) {
        val attachment =
            message.attachment
        if (attachment is TeamP2PPubAttachment) {
            if (postMessage) loadTeamP2PList(message.sessionId)
            bindTeamMessage(attachment.teamId, message)
        } else if (attachment is TeamP2PActionAttachment) {
            if (postMessage) loadTeamP2PList(message.sessionId)
            bindTeamMessage(attachment.teamId, message)
        } else if (attachment is TeamP2PResultAttachment) {
            if (postMessage) loadTeamP2PList(message.sessionId)
        }
    }

    var imTip: MutableLiveData<String>? = null
        get() {
            if (field == null) field = MutableLiveData()
            return field
        }
        private set

    /**
     * Counting applies only when button_type is 5 and show_im_pay is not 1. The first counted
     * message seeds the local row from now_free_im_num, then every chargeable message adds one.
     * Example: now_free_im_num 2 and free_im_num 3 give a count of 3 on the first message, so
     * e_im_tips is posted. With free_im_num 5 the count stays below, and the free-message request
     * is sent instead.
     */
    fun checkFreeMessage(message: IMMessage?) {
        userAccess?.value?.run {
            if (button_type == 5 && show_im_pay != 1) {
                if (!isChargeableMessage(message)) return
                var freeMsg: ChatFreeMsgTable? = LocalDataCache.getChatFreeMsg(user_id)
                if (freeMsg == null) {
                    freeMsg = ChatFreeMsgTable(System.currentTimeMillis(), user_id, now_free_im_num)
                }
                freeMsg.msg_num = freeMsg.msg_num + 1
                LocalDataCache.saveChatFreeMsg(freeMsg)
                if (freeMsg.msg_num >= free_im_num) {
                    imTip?.value = e_im_tips
                } else {
                    loadUserProfile(user_id)
                }
            }
        }
    }

    var sendResult: MutableLiveData<Any>? = null
        get() {
            if (field == null) field = MutableLiveData()
            return field
        }
        private set

    /**
     * This method and the three after it each call a different team endpoint and share one output,
     * eventLiveData. Observers therefore cannot tell from the value alone which call it answers.
     */
    fun sendTextMessage(clientId: String?, text: String?) {
        addDisposable(TeamP2pModel().submitText(clientId, text)?.ioToMainThread()?.subscribeWith(object : ResultObserver<Any>() {
            override fun onSuccess(data: Any?) {
                eventLiveData.value = data
            }

            override fun onFailure(message: String?) {
                messageLiveData.value = message
            }
        }))
    }

    fun sendTypedMessage(messageId: String?, type: Int) {
        addDisposable(TeamP2pModel().handleCancel(messageId, type)?.ioToMainThread()?.subscribeWith(object : ResultObserver<Any>() {
            override fun onSuccess(data: Any?) {
                eventLiveData.value = data
            }

            override fun onFailure(message: String?) {
                messageLiveData.value = message
            }
        }))
    }

    fun sendMessageAck(messageId: String?, type: Int) {
        addDisposable(TeamP2pModel().handleReplyStatus(messageId, type)?.ioToMainThread()?.subscribeWith(object : ResultObserver<Any>() {
            override fun onSuccess(data: Any?) {
                eventLiveData.value = data
            }

            override fun onFailure(message: String?) {
                messageLiveData.value = message
            }
        }))
    }

    fun sendReply(p2pId: String?, replyStatus: Int, replyText: String? = null) {
        addDisposable(TeamP2pModel().confirmInvite(p2pId, replyStatus, replyText)?.ioToMainThread()
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    eventLiveData.value = data
                }

                override fun onFailure(message: String?) {
                    messageLiveData.value = message
                }
            }))
    }

    /**
     * The created red packet entity from the server is posted for the screen to send as a message.
     */
    fun requestRedPacket(receiveUser: String?, amount: String?, desc: String?) {
        addDisposable(RedPacketModel().sendRedPacket(receiveUser, amount, desc)?.ioToMainThread()?.subscribeWith(object : ResultObserver<RedPacketEntity>() {
            override fun onSuccess(data: RedPacketEntity?) {
                redPacket?.value = data
            }

            override fun onFailure(message: String?) {
                messageLiveData.value = message
            }
        }))
    }

    var hasRecentMessage: MutableLiveData<Boolean>? = null
        get() {
            if (field == null) field = MutableLiveData()
            return field
        }
        private set

    /**
     * On success the userId argument, not the response, is posted to selectedType.
     */
    fun updateChatStatus(userId: Int, sessionId: String?) {
        addDisposable(UserHomeModel().impressionEvaluate(sessionId)?.ioToMainThread()?.subscribeWith(object : ResultObserver<Any>() {
            override fun onSuccess(data: Any?) {
                selectedType?.value = userId
            }

            override fun onFailure(message: String?) {
                messageLiveData.value = message
            }
        }))
    }

    var delayedResult: MutableLiveData<Any>? = null
        get() {
            if (field == null) field = MutableLiveData()
            return field
        }
        private set

    /**
     * The whole image list is compressed synchronously inside the emitter. The result list
     * replaces imageFiles in one update, so observers get all compressed files at once.
     */
    fun compressImages(images: List<Album>) {
        Observable.create(ObservableOnSubscribe<List<File>> { emitter ->
            val files = arrayListOf<File>()
            images.forEach {
                files.add(File(it.path))
            }
            emitter.onNext(Luban.with(LiuDaoApplication.instance)
                .load(files)
                .get())
            emitter.onComplete()
        }).ioToMainThread().safeSubscribe(object : Observer<List<File>> {
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(list: List<File>) {
                // The null branch reuses this observer's own onError, so a missing result reaches
                // messageLiveData with the fixed retry text.
                if (list == null) {
                    onError(Throwable("图片处理失败，请重试"))
                } else {
                    imageFiles?.value = list
                }
            }

            override fun onError(e: Throwable) {
                messageLiveData.value = e?.message
            }
        })
    }

    var imageFiles: MutableLiveData<List<File>>? = null
        get() {
            if (field == null) field = MutableLiveData()
            return field
        }
        private set

    var videoPath: MutableLiveData<String>? = null
        get() {
            if (field == null) field = MutableLiveData()
            return field
        }
        private set

    /**
     * Each helper view model is created on first read, including after clearDisposables has nulled
     * it.
     */
    var requestTracker: UploadViewModel? = null
        get() {
            if (field == null) field = UploadViewModel()
            return field
        }
        private set
    var chatEventHelper: PaymentViewModel? = null
        get() {
            if (field == null) field = PaymentViewModel()
            return field
        }
        private set
    var chatView: WechatUnlockViewModel? = null
        get() {
            if (field == null) field = WechatUnlockViewModel()
            return field
        }
        private set

    /**
     * Submits an impression action for a message. The optional item is passed through as null when
     * omitted, and the raw response goes to sendResult.
     */
    fun sendTeamAction(messageId: String?, actionType: String?, actionItem: String? = null) {
        addDisposable(ImpressModel().sendImpress(messageId, actionType, actionItem)
            ?.doOnNext {

            }?.ioToMainThread()?.subscribeWith(object : ResultObserver<Any>() {
            override fun onSuccess(data: Any?) {
                sendResult?.value = data
            }

            override fun onFailure(message: String?) {
                messageLiveData.value = message
            }
        }))
    }

    /**
     * Requires a nonzero status and no stored auto-reply record for the client. Example: status 2
     * with no record gives true, status 0 or null gives false, and status 2 with a record gives
     * false.
     */
    fun isUnlockRequired(clientId: String?, chatStatus: Int?): Boolean {
        return chatStatus != null && chatStatus != 0 && LocalDataCache.getChatAutoReply(clientId) == null
    }

    /**
     * Called before sending. It may send a one-time unlock tip, may post a leave message, and
     * configures local saving on the returned sender.
     */
    fun prepareSendHelper(sessionType: SessionTypeEnum, clientId: String?): MessageSender {
        val messageHelper = MessageSender.getInstance(sessionType, clientId)
        val userProfile = LocalDataCache.userInfoTable
        val userAccess = userAccess?.value
        val unlockTable = LocalDataCache.getChatUnlock(clientId)
        // The tip is sent once per stored unlock record. Saving is_send_tip = true right after
        // sending means later calls skip it.
        if (unlockTable != null && !unlockTable.is_send_tip) {
            val grade = userAccess?.grade
            val pronoun = userProfile.sex.genderPronoun()
            // Grade 1 selects the "两" wording, and every other grade, including null, selects "一".
            // unlock_type 1 picks the privilege text and any other type picks the paid text.
            val gradeTxt = if (grade == 1) "两" else "一"
            val unlockTip = if (unlockTable.unlock_type == 1) {
                "使用${gradeTxt}次会员特权解锁私聊$$$${pronoun}使用${gradeTxt}次会员特权解锁私聊"
            } else {
                "通过付费解锁私聊$$$${pronoun}通过付费解锁私聊"
            }
            messageHelper.sendTip(unlockTip)
            unlockTable.is_send_tip = true
            LocalDataCache.saveChatUnlock(unlockTable)
        }

        if (isUnlockRequired(clientId, userAccess?.reply_status)) {
            sendLeaveMessage(clientId, userProfile.user_id)
        }

        val selfAttribute = AttributeEnum.getEnumType(userProfile.attribute)
        val chatAttribute = AttributeEnum.getEnumType(userAccess?.to_attribute ?: 0)
        messageHelper.run {
            // Local saving is switched on when either this user's attribute or the peer's maps to
            // ATTRIBUTE_DANGER. A missing peer attribute is looked up as 0.
            setSaveLocally(selfAttribute == AttributeEnum.ATTRIBUTE_DANGER || chatAttribute == AttributeEnum.ATTRIBUTE_DANGER || false)
        }
        return messageHelper
    }

    /**
     * Null ids are sent as empty strings. The response is held back 400 ms before reaching
     * delayedResult, and a failure is only logged.
     */
    fun sendLeaveMessage(clientId: String?, userId: String?) {
        SettingModel().sendReply(userId ?: "", clientId ?: "")?.delay(400, TimeUnit.MILLISECONDS)?.doOnNext {

        }?.ioToMainThread()?.subscribeWith(object : ResultObserver<Any>() {
            override fun onSuccess(data: Any?) {
                delayedResult?.value = data
            }

            override fun onFailure(message: String?) {
                LogHelper.debug("发送留言失败>>>$message")
            }
        })
    }

    /**
     * Fires the free-message request for the peer; both outcomes are ignored.
     */
    private fun loadUserProfile(userId: String?) {
        ImUserModel().freeIm(userId)?.ioToMainThread()?.subscribeWith(object : ResultObserver<Any>() {
            override fun onSuccess(data: Any?) {
            }

            override fun onFailure(message: String?) {
            }
        })
    }

    /**
     * The record starts with is_send_tip false, which is the state prepareSendHelper looks for
     * before sending its unlock tip.
     */
    fun saveUnlockRecord(messageId: String?, unlockType: Int) {
        val unlockTable = ChatUnlockTable(System.currentTimeMillis(), messageId, unlockType, false)
        LocalDataCache.saveChatUnlock(unlockTable)
    }

    var unlockDialog: MutableLiveData<Boolean>? = null
        get() {
            if (field == null) field = MutableLiveData()
            return field
        }
        private set

    /**
     * Fetches the one message older than the given one. hasRecentMessage becomes true when that
     * message is more than 30 minutes (1,800,000 ms) old or when none exists, and false otherwise.
     * Example: a gap of 31 minutes gives true and a gap of 10 minutes gives false. A failed query
     * posts nothing.
     */
    fun checkMessageExpired(message: IMMessage) {
        val msgService = NIMSDK.getMsgService()
        msgService.queryMessageListEx(message, QueryDirectionEnum.QUERY_OLD, 1, true).setCallback(object : RequestCallbackWrapper<List<IMMessage>>() {
            override fun onResult(code: Int, messages: List<IMMessage>?, exception: Throwable?) {
                if (code == 200) {
                    if (messages != null && messages.isNotEmpty()) {
                        val lastMessage = messages[0]
                        if (System.currentTimeMillis() - lastMessage.time > 30 * 60 * 1000) {
                            hasRecentMessage?.value = true
                        } else {
                            hasRecentMessage?.value = false
                        }
                    } else {
                        hasRecentMessage?.value = true
                    }
                }
            }
        })
    }

    /**
     * Does nothing once an impression record exists for the user. Otherwise it skips the current
     * user's own messages and any flagged greet_content, and stops at the first remaining
     * chargeable message. Finding one sends the first-impression request, whose result is ignored.
     */
    fun checkGreetMessages(userId: String?, messages: ArrayList<IMMessage>) {
        val impress = LocalDataCache.getChatImpress(userId)
        if (impress != null) return
        var isOffline = false
        for (it in messages) {
            if (LocalDataCache.isCurrentUser(it.fromAccount)) continue
            if ((it.remoteExtension?.get("greet_content") as Boolean?) == true) continue
            isOffline = isChargeableMessage(it)
            if (isOffline) break
        }
        if (isOffline) {
            ImpressModel().firstImpress(userId)
                ?.doOnNext {
                }?.ioToMainThread()?.subscribeWith(object : ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                    }

                    override fun onFailure(message: String?) {
                    }
                })
        }

    }

    /**
     * The helpers are cleared before being nulled, so their subscriptions end too. Because the
     * getters recreate on read, any access after this returns fresh, empty helpers.
     */
    override fun clearDisposables() {
        super.clearDisposables()
        requestTracker?.clearDisposables()
        chatEventHelper?.clearDisposables()
        chatView?.clearDisposables()
        requestTracker = null
        chatEventHelper = null
        chatView = null
    }

}

/*
 * Brings locally stored chat messages in line with a freshly fetched team P2P record. For each id
 * in client_msg_ids it loads the local IMMessage, writes the record's team status (and, for
 * publish cards, its date) into the message's custom attachment, saves it through the NIM message
 * service and posts a MessageEntry on RxBus. When notifyMessage is true, each message's session
 * also gets a custom notification.
 */
package com.garlavo.liudao.ui.team.p2p

import com.garlavo.liudao.addAllIfNotEmpty
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.MessageEntry
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.EventP2PStatus
import com.garlavo.liudao.model.entity.TeamP2PListEntity
import com.garlavo.liudao.nim.TeamP2PActionAttachment
import com.garlavo.liudao.nim.TeamP2PPubAttachment
import com.netease.nimlib.sdk.NIMSDK
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimui.messageutil.MessageHelper
import io.reactivex.functions.Consumer
import org.json.JSONObject

class MessageStatusConsumer(private val notifyMessage: Boolean): Consumer<HttpResult<TeamP2PListEntity>>{
    /**
     * This is the Rx entry point, so the consumer can sit in a doOnNext and do its work before the
     * result reaches any observer.
     */
    override fun accept(t: HttpResult<TeamP2PListEntity>) {
        updateMessages(t)
    }

    fun updateMessages(result: HttpResult<TeamP2PListEntity>){
        // Nothing happens when the result has no data. Inside run, the record's fields such as
        // client_msg_ids, team_status, date_time and p2p_id are read directly.
        result.data?.run {
            val messageIdList = arrayListOf<String>()
            messageIdList.addAllIfNotEmpty(client_msg_ids)
            if(!messageIdList.isEmpty()){
                val localMessages = NIMSDK.getMsgService().queryMessageListByUuidBlock(messageIdList)
                localMessages.forEach { message: IMMessage ->
                    run {
                        val teamStatus = team_status
                        val attachment = message.attachment
                        when (attachment) {
                            is TeamP2PPubAttachment -> {
                                attachment.teamDate = this.date_time
                                attachment.teamStatus = team_status
                            }
                            is TeamP2PActionAttachment -> {
                                attachment.teamStatus = teamStatus
                                // An actionType of 0 is resolved once from the new status.
                                // STATUS_ACCEPTED_INVITEE_APPLY_CHANGE_TIME gives 1, and any other
                                // status gives 2. An actionType that is already non-zero is kept.
                                if(attachment.actionType == 0){
                                    if(teamStatus == EventP2PStatus.STATUS_ACCEPTED_INVITEE_APPLY_CHANGE_TIME)
                                        attachment.actionType = 1
                                    else
                                        attachment.actionType = 2
                                }
                            }
                        }
                        // Writes the edited message back through the SDK, so later loads see the
                        // new attachment values.
                        NIMSDK.getMsgService().updateIMMessageStatus(message)

                        val messageEntry = MessageEntry()
                        messageEntry.message = message
                        messageEntry.count = 1
                        RxBus.getInstance().post(messageEntry)

                        // One notification goes out per matched message. Its JSON string holds
                        // type 3 and a data object with the message uuid, p2p_id and team status.
                        if(notifyMessage){
                            val extBuilder = JSONObject()
                            extBuilder.put("type", 3)
                            val dataMessage = JSONObject()
                            dataMessage.put("message_id", message.uuid)
                            dataMessage.put("p2p_id", p2p_id)
                            dataMessage.put("team_status", teamStatus)
                            extBuilder.put("data", dataMessage)
                            MessageHelper.sendCustomNotification2(message.sessionId, extBuilder.toString())
                        }
                    }
                }
            }
        }
    }
}

/*
 * Pairs an IMMessage with a RedPacketAttachment so both pass as one value.
 */
package com.garlavo.liudao.model

import com.garlavo.liudao.nim.RedPacketAttachment
import com.netease.nimlib.sdk.msg.model.IMMessage

data class ReceiveRPEntity(
        val message: IMMessage,
        val attachment: RedPacketAttachment
)

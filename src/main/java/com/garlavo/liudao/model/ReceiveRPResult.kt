package com.garlavo.liudao.model

import com.garlavo.liudao.nim.RedPacketAttachment
import com.netease.nimlib.sdk.msg.model.IMMessage

/**
 * 抢红包结果
 */
data class ReceiveRPResult(
        val message: IMMessage,
        val attachment: RedPacketAttachment
) {

}

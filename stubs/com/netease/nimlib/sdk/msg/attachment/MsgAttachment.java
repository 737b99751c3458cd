package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: a message's attachment, stored as the JSON
 * text that toJson gives.
 */
public interface MsgAttachment extends Serializable {
    String toJson(boolean send);
}

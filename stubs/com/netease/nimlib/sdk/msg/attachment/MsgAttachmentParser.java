package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: the app's parser that turns a custom
 * attachment's stored JSON back into its object.
 */
public interface MsgAttachmentParser extends Serializable {
    MsgAttachment parse(String attach);
}

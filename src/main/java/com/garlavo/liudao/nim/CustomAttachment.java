/*
 * Base for custom chat attachments. It stores the type code and leaves subclasses only the two
 * abstract methods. toJson wraps the subclass's packData output in CustomAttachParser's
 * {"type","data"} envelope, and fromJson passes incoming data to parseData.
 */
package com.garlavo.liudao.nim;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONObject;

public abstract class CustomAttachment implements MsgAttachment {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Code from CustomAttachParser's CustomMsgType, written back unchanged as "type" on every
     * toJson.
     */
    protected int type;

    CustomAttachment(int type) {
        this.type = type;
    }

    public void fromJson(JSONObject data) {
        // Null data is skipped here, so parseData implementations may assume a non-null object.
        if (!PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 2412, new Class[]{JSONObject.class}, Void.TYPE).isSupported && data != null) {
            parseData(data);
        }
    }

    @Override
    public String toJson(boolean send) {
        PatchProxyResult proxyResult = PatchProxy.proxy(
                new Object[]{new Byte(send ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2413, new Class[]{boolean.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        return CustomAttachParser.packData(type, packData());
    }

    /**
     * 解析数据
     *
     * @param data data
     */
    public abstract void parseData(JSONObject data);

    /**
     * 打包数据
     */
    public abstract JSONObject packData();
}

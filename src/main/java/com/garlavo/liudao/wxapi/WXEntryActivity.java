/*
 * Receives WeChat SDK callbacks for login authorization and message sharing. onCreate and
 * onNewIntent pass the launching intent to the SDK handle, which calls back onResp. onResp posts
 * the auth code on the RxBus or records a share event, then shows a toast and finishes. The handle
 * is the only state; it lives from onCreate until onDestroy releases it.
 */
package com.garlavo.liudao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garlavo.liudao.analytics.StatsTracker;
import com.garlavo.liudao.base.RxBus;
import com.garlavo.liudao.LocalDataCache;
import com.garlavo.liudao.event.ValueHolder;
import com.renvafen.utils.UiUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static ChangeQuickRedirect changeQuickRedirect;
    private IWXAPI wxApi;

    public void onCreate(Bundle savedInstanceState) {
        if (!PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 8604, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            super.onCreate(savedInstanceState);
            // Creates the SDK handle with signature checking on, registers the app ID, and lets
            // the SDK parse the intent that started the activity.
            this.wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
            this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
            this.wxApi.handleIntent(getIntent(), this);
        }
    }

    public void onReq(BaseReq baseReq) {
    }

    public void onResp(BaseResp baseResp) {
        if (!PatchProxy.proxy(new Object[]{baseResp}, this, changeQuickRedirect, false, 8605, new Class[]{BaseResp.class}, Void.TYPE).isSupported) {
            // Stays null unless the response is of type 1.
            String result = null;
            switch (baseResp.getType()) {
                // Type 1 is an auth response, which is why the cast to SendAuth.Resp below holds.
                // errCode 0 is success, -2 is a user cancel, -4 a denial, and any other code gets
                // a generic message.
                case 1:
                    switch (baseResp.errCode) {
                        case -4:
                            result = "发送被拒绝";
                            break;
                        case -2:
                            result = "取消授权";
                            break;
                        case 0:
                            result = "授权成功";
                            // The auth code goes out on the RxBus inside a ValueHolder, for
                            // whichever subscriber is waiting for it.
                            String weChatAuthCode = ((SendAuth.Resp) baseResp).code;
                            ValueHolder wxEvent = new ValueHolder();
                            wxEvent.value = weChatAuthCode;
                            RxBus.getInstance().post(wxEvent);
                            break;
                        default:
                            result = "发送返回";
                            break;
                    }
                    break;
                // Type 2 is a share response. Every errCode takes the default branch and sends a
                // share_event with the cached user id and WeChat as the channel.
                case 2:
                    switch (baseResp.errCode) {
                        default:
                            StatsTracker.getInstance().newEvent("share_event").addParam("user_id", LocalDataCache.INSTANCE.getUserId()).addParam("share_channel", "微信").addParam("share_result", "成功").send();
                            break;
                    }
                    break;
            }
            // The activity finishes after each response it receives.
            UiUtils.showToast(this, result);
            finish();
        }
    }

    public void onDestroy() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8607, new Class[0], Void.TYPE).isSupported) {
            super.onDestroy();
            if (this.wxApi != null) {
                // Unregisters the app and detaches the handle before dropping the reference.
                this.wxApi.unregisterApp();
                this.wxApi.detach();
                this.wxApi = null;
            }
        }
    }

    public void onNewIntent(Intent intent) {
        if (!PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 8606, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            super.onNewIntent(intent);
            // setIntent makes getIntent return the new intent, and handleIntent routes its
            // response to onResp on this same instance.
            setIntent(intent);
            this.wxApi.handleIntent(intent, this);
        }
    }
}

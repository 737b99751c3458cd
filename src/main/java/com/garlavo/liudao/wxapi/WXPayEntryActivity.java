/*
 * Receives WeChat SDK payment results and passes the error code to the app's WXPayManager. It sets
 * up the SDK handle the same way WXEntryActivity does, feeds it the launching intent and each new
 * intent, and releases it in onDestroy. onResp logs the result, forwards the code and finishes.
 */
package com.garlavo.liudao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garlavo.liudao.WXPayManager;
import com.renvafen.utils.LogHelper;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public static ChangeQuickRedirect changeQuickRedirect;
    private IWXAPI wxApi;

    public void onCreate(Bundle savedInstanceState) {
        if (!PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 8608, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            super.onCreate(savedInstanceState);
            this.wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
            this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
            this.wxApi.handleIntent(getIntent(), this);
        }
    }

    public void onReq(BaseReq baseReq) {
        if (!PatchProxy.proxy(new Object[]{baseReq}, this, changeQuickRedirect, false, 8610, new Class[]{BaseReq.class}, Void.TYPE).isSupported) {
            // Every request type falls to the default branch, so requests are ignored.
            switch (baseReq.getType()) {
                default:
                    return;
            }
        }
    }

    public void onResp(BaseResp baseResp) {
        // Only type 5, the pay response, is handled; other responses leave the activity open.
        if (!PatchProxy.proxy(new Object[]{baseResp}, this, changeQuickRedirect, false, 8611, new Class[]{BaseResp.class}, Void.TYPE).isSupported && baseResp.getType() == 5) {
            LogHelper.error("onPayFinish,errCode=" + baseResp.errCode + " errString: " + baseResp.errStr);
            WXPayManager manager = WXPayManager.Companion.getInstance();
            // Without a manager instance the code is not forwarded, but the activity still
            // finishes.
            if (manager != null) {
                manager.onResponse(baseResp.errCode);
            }
            finish();
        }
    }

    public void onDestroy() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8612, new Class[0], Void.TYPE).isSupported) {
            super.onDestroy();
            if (this.wxApi != null) {
                // Releases the SDK handle and clears the reference.
                this.wxApi.unregisterApp();
                this.wxApi.detach();
                this.wxApi = null;
            }
        }
    }

    public void onNewIntent(Intent intent) {
        if (!PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, 8609, new Class[]{Intent.class}, Void.TYPE).isSupported) {
            super.onNewIntent(intent);
            // Updates the stored intent and passes the new one to the SDK, so a result delivered
            // to the running activity still reaches onResp.
            setIntent(intent);
            this.wxApi.handleIntent(intent, this);
        }
    }
}

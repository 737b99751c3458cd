package com.garlavo.liudao.base;

import android.content.Context;

import com.garlavo.liudao.event.OpenIdInfo;
import com.renvafen.utils.LogHelper;
import com.renvafen.utils.UiUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QqLoginListener implements IUiListener {
    public static ChangeQuickRedirect changeQuickRedirect;
    private Context context;

    public QqLoginListener(Context context) {
        // Holds the application context so the listener does not keep an Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * 这里返回的是json对象，其中就有openID
     */
    @Override
    public void onComplete(Object o) {

        if (!PatchProxy.proxy(new Object[]{o}, this, changeQuickRedirect, false, 1101, new Class[]{Object.class}, Void.TYPE).isSupported) {
            // Anything other than a JSONObject fails this cast outside the try block. A null
            // response fails inside it and is caught.
            JSONObject response = (JSONObject)o;
            try {
                // A missing "openid" key throws JSONException, which is caught and shown as an
                // authorization error toast.
                String openId = response.getString("openid");
                OpenIdInfo info = new OpenIdInfo();
                info.openId = openId;
                // The open id is delivered only through RxBus as an OpenIdInfo event.
                RxBus.getInstance().post(info);
            } catch (Exception e) {
                e.printStackTrace();
                UiUtils.showToast(context, "QQ登录授权错误，请重试");
            }

        }
    }

    @Override
    public void onError(UiError e) {
        if (!PatchProxy.proxy(new Object[]{e}, this, changeQuickRedirect, false, 1102, new Class[]{UiError.class}, Void.TYPE).isSupported) {

            // Only the error code, message and detail are logged; the user sees a generic toast.
            String errMsg = "onError: code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail;
            LogHelper.debug(errMsg);
            UiUtils.showToast(context, "QQ登录错误，请重试");
        }
    }

    @Override
    public void onCancel() {

        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1103, new Class[0], Void.TYPE).isSupported) {

            UiUtils.showToast(context, "QQ登录取消");
        }
    }

    @Override
    public void onWarning(int i) {

    }
}

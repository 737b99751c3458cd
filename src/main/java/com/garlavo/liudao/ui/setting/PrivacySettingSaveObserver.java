/*
 * Observes the save of privacy settings and only logs the outcome, writing a success line or an
 * error line that carries the failure message. It posts nothing to any LiveData, so a save gives
 * the screen no feedback.
 */
package com.garlavo.liudao.ui.setting;

import com.garlavo.liudao.http.ResultObserver;
import com.renvafen.utils.LogHelper;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 隐私设置保存
 */
public final class PrivacySettingSaveObserver extends ResultObserver<Object> {

    /**
     * Package-private, so it can only be created from inside this package, as
     * PrivacySettingViewModel.updatePrivacySetting does.
     */
    PrivacySettingSaveObserver() {
    }

    @Override
    public void onSuccess(Object obj) {
        if (PatchProxy.proxy(new Object[]{obj}, this, changeQuickRedirect, false, 7069, new Class[]{Object.class}, Void.TYPE).isSupported) {
            return;
        }
        LogHelper.info("隐私设置设置成功");
    }

    @Override
    public void onFailure(String str) {
        if (PatchProxy.proxy(new Object[]{str}, this, changeQuickRedirect, false, 7070, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        LogHelper.error("隐私设置设置失败>>>" + str);
    }

    public static ChangeQuickRedirect changeQuickRedirect;
}

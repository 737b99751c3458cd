/*
 * Logs the outcome of saving the team recommendation setting. SettingViewModel.saveTeamSetting
 * subscribes a new instance per save, and both callbacks only write a log line, with the failure
 * text appended, so nothing is shown to the user.
 */
package com.garlavo.liudao.ui.setting;

import com.garlavo.liudao.http.ResultObserver;
import com.renvafen.utils.LogHelper;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public final class TeamSettingSaveObserver extends ResultObserver<Object> {
    public static ChangeQuickRedirect changeQuickRedirect;

    TeamSettingSaveObserver() {
    }

    @Override // com.garlavo.liudao.http.ResultObserver
    public void onSuccess(Object o) {
        // When a Robust patch handles this call, isSupported is true and the logging below is
        // skipped entirely.
        if (PatchProxy.proxy(new Object[]{o}, this, changeQuickRedirect, false, 7167, new Class[]{Object.class}, Void.TYPE).isSupported) {
            return;
        }
        LogHelper.info("组队设置设置成功");
    }

    @Override // com.garlavo.liudao.http.ResultObserver
    public void onFailure(String str) {
        if (PatchProxy.proxy(new Object[]{str}, this, changeQuickRedirect, false, 7168, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        LogHelper.error("组队设置设置失败>>>" + str);
    }
}

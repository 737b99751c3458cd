/*
 * Logs the outcome of a user location upload, info on success and error with the failure message
 * appended; the package-private constructor limits creation to the home package.
 */
package com.garlavo.liudao.ui.home;

import com.garlavo.liudao.http.ResultObserver;
import com.renvafen.utils.LogHelper;

public final class LocationUpdateObserver extends ResultObserver<Object> {


    LocationUpdateObserver() {
    }

    @Override
    public void onSuccess(Object data) {
        LogHelper.info("更新用户位置成功");
    }

    @Override
    public void onFailure(String str) {
        StringBuilder append = new StringBuilder();
        append.append("更新用户位置失败>>>");
        append.append(str);
        LogHelper.error(append.toString());
    }
}

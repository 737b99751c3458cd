// Stand-in for the OpenInstall SDK (install attribution, a vendor service not served by any registry): the answer
// of an install query.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;
import com.fm.openinstall.model.Error;

public interface AppInstallListener {
    void onInstallFinish(AppData appData, Error error);
}

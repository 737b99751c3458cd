// Stand-in for the OpenInstall SDK (install attribution, a vendor service not served by any registry): the answer
// of a wake-up (the app opened from a link).
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public abstract class AppWakeUpAdapter {
    public abstract void onWakeUp(AppData appData);
}

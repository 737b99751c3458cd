// Stand-in for Walle (Meituan's channel reader, not served by any registry). The real library reads a channel
// name that its Gradle plugin writes into the APK's signing block; this Maven build writes none, so there is
// no channel to read and the answer is null (the app reports that as "other").
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {

    public static String getChannel(Context context) {
        return null;
    }
}

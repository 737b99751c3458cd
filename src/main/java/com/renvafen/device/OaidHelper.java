/*
 * Reads the cache first and starts the lookup only when the value is empty, so a non-empty OAID
 * never triggers init.
 */
package com.renvafen.device;

import android.content.Context;

/**
 * The device's OAID (advertising id) as far as it is known: the value cached by
 * {@link com.renvafen.oaid.OaidHelper}. While none is cached, a request is started so that a later
 * call finds it; this call then returns an empty string.
 */
public class OaidHelper {
    public static String getOaid(Context context) {
        String oaid = com.renvafen.oaid.OaidHelper.getCachedOaid(context);
        // Every call that still finds nothing calls init again.
        if (oaid.isEmpty()) com.renvafen.oaid.OaidHelper.init(context);
        return oaid;
    }
}

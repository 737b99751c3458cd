// Stand-in for the Xiaomi OAID service (see VendorOaidSource): reports itself unsupported.
package com.renvafen.oaid.impl;

import android.content.Context;

public class Xiaomi extends VendorOaidSource {
    public Xiaomi(Context context) {
        super(context);
    }
}

// Stand-in for the Lenovo OAID service (see VendorOaidSource): reports itself unsupported.
package com.renvafen.oaid.impl;

import android.content.Context;

public class Lenovo extends VendorOaidSource {
    public Lenovo(Context context) {
        super(context);
    }
}

// Stand-in for the Oppo OAID service (see VendorOaidSource): reports itself unsupported.
package com.renvafen.oaid.impl;

import android.content.Context;

public class Oppo extends VendorOaidSource {
    public Oppo(Context context) {
        super(context);
    }
}

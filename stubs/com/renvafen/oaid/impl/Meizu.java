// Stand-in for the Meizu OAID service (see VendorOaidSource): reports itself unsupported.
package com.renvafen.oaid.impl;

import android.content.Context;

public class Meizu extends VendorOaidSource {
    public Meizu(Context context) {
        super(context);
    }
}

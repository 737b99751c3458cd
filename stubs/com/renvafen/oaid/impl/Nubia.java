// Stand-in for the Nubia OAID service (see VendorOaidSource): reports itself unsupported.
package com.renvafen.oaid.impl;

import android.content.Context;

public class Nubia extends VendorOaidSource {
    public Nubia(Context context) {
        super(context);
    }
}

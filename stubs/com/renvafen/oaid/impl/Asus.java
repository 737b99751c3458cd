// Stand-in for the Asus OAID service (see VendorOaidSource): reports itself unsupported.
package com.renvafen.oaid.impl;

import android.content.Context;

public class Asus extends VendorOaidSource {
    public Asus(Context context) {
        super(context);
    }
}

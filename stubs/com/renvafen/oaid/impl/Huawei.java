// Stand-in for the Huawei OAID service (see VendorOaidSource): reports itself unsupported.
package com.renvafen.oaid.impl;

import android.content.Context;

public class Huawei extends VendorOaidSource {
    public Huawei(Context context) {
        super(context);
    }
}

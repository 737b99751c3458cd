// Stand-in for the Samsung OAID service (see VendorOaidSource): reports itself unsupported.
package com.renvafen.oaid.impl;

import android.content.Context;

public class Samsung extends VendorOaidSource {
    public Samsung(Context context) {
        super(context);
    }
}

// Stand-in for the Vivo OAID service (see VendorOaidSource): reports itself unsupported.
package com.renvafen.oaid.impl;

import android.content.Context;

public class Vivo extends VendorOaidSource {
    public Vivo(Context context) {
        super(context);
    }
}

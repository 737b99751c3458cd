// Stand-in for the Zte OAID service (see VendorOaidSource): reports itself unsupported.
package com.renvafen.oaid.impl;

import android.content.Context;

public class Zte extends VendorOaidSource {
    public Zte(Context context) {
        super(context);
    }
}

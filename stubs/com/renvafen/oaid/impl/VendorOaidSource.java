// Stand-in for the phone makers' OAID services (the advertising-id services that Huawei, Xiaomi, Oppo,
// Vivo, Meizu, Lenovo, Nubia, ZTE, Samsung and Asus devices run; device services, not served by any
// registry). No such service exists on this host, so each maker's source reports itself unsupported and
// com.renvafen.oaid.OaidHelper answers "Unsupported devices".
package com.renvafen.oaid.impl;

import android.content.Context;

import com.renvafen.oaid.OaidCallback;
import com.renvafen.oaid.OaidSource;

abstract class VendorOaidSource implements OaidSource {
    protected final Context context;

    VendorOaidSource(Context context) {
        this.context = context;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void getOaid(OaidCallback callback) {
        callback.onFailure(getClass().getSimpleName() + " OAID service unavailable");
    }
}

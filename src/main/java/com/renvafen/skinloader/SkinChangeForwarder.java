/*
 * Relays skin changes to the listener held in a package-private field, which has no setter in this
 * class. Each method asks PatchProxy.proxy first and returns early when the result reports
 * isSupported, so the listener is reached only otherwise.
 */
package com.renvafen.skinloader;

import com.renvafen.skinloader.c.SkinChangeListener;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * Forwards both callbacks to the wrapped listener; with a null listener each call does nothing.
 */
public class SkinChangeForwarder implements SkinChangeListener {
    /**
     * Passed to every PatchProxy.proxy call in this class.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    SkinChangeListener listener;

    @Override
    public void onSkinChanged() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9661, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (this.listener != null) {
            this.listener.onSkinChanged();
        }
    }

    @Override
    public void onSkinPathChanged(String message) {
        // The argument array and parameter types given to the proxy match this method's own
        // signature, the message string included.
        if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 9662, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (this.listener != null) {
            this.listener.onSkinPathChanged(message);
        }
    }
}

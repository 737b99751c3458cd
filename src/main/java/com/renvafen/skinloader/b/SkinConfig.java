/*
 * Stores and reads the chosen skin path under the key "skin_path" in the SkinPreferences store.
 * When nothing has been saved, the path reads as "skin_default", and isDefaultSkin treats exactly
 * that string as the default skin.
 */
package com.renvafen.skinloader.b;

import android.content.Context;

import com.renvafen.skinloader.d.SkinPreferences;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 皮肤配置工具类，主要用于保存用户选择的皮肤
 */

public class SkinConfig {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 获取当前用户选择的皮肤
     */
    public static String getSkinPath(Context context) {
        if (PatchProxy.isSupport(new Object[]{context}, null, changeQuickRedirect, true, 9679, new Class[]{Context.class}, String.class)) {
            return (String) PatchProxy.accessDispatch(new Object[]{context}, null, changeQuickRedirect, true, 9679, new Class[]{Context.class}, String.class);
        }
        // Example: on first launch nothing is stored, so this returns "skin_default" and
        // isDefaultSkin is true. After setSkinPath(ctx, p), it returns p.
        return SkinPreferences.getInstance(context).getString("skin_path", "skin_default");
    }

    /**
     * 设置当前皮肤
     */
    public static void setSkinPath(Context context, String path) {
        if (PatchProxy.isSupport(new Object[]{context, path}, null, changeQuickRedirect, true, 9678, new Class[]{Context.class, String.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{context, path}, null, changeQuickRedirect, true, 9678, new Class[]{Context.class, String.class}, Void.TYPE);
            return;
        }
        // Saving the string "skin_default" itself makes later isDefaultSkin calls report the
        // default skin again.
        SkinPreferences.getInstance(context).put("skin_path", path);
    }

    /**
     * 是否使用默认皮肤
     */
    public static boolean isDefaultSkin(Context context) {
        // Goes through getSkinPath, so the missing-key default applies here too.
        return PatchProxy.isSupport(new Object[]{context}, null, changeQuickRedirect, true, 9680, new Class[]{Context.class}, Boolean.TYPE) ? ((Boolean) PatchProxy.accessDispatch(new Object[]{context}, null, changeQuickRedirect, true, 9680, new Class[]{Context.class}, Boolean.TYPE)).booleanValue() : "skin_default".equals(getSkinPath(context));
    }
}

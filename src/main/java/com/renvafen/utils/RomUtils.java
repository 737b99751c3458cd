/*
 * Identifies the vendor ROM and checks for root. isRom detects the ROM once by probing vendor
 * system properties in a fixed order, caches the name in romName and compares later queries
 * against it; isMiui and isFlyme are thin wrappers over it. System properties are read by
 * reflection through getSystemProperty, which isEmui and isDeviceRooted also call directly.
 */
package com.renvafen.utils;

import android.os.Build;
import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.File;

public class RomUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    // Detected ROM name, cached after the first lookup
    private static String romName;

    public static boolean isMiui() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], (Object) null, changeQuickRedirect, true, 9896, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        return isRom("MIUI");
    }

    public static boolean isFlyme() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], (Object) null, changeQuickRedirect, true, 9899, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        return isRom("FLYME");
    }

    private static boolean isRom(String rom) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{rom}, (Object) null, changeQuickRedirect, true, 9902, new Class[]{String.class}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        } else if (romName != null) {
            return romName.equals(rom);
        } else {
            // The first property with a non-empty value wins, so this order decides the name when
            // several are set; TextUtils.isEmpty treats a null from a failed read as absent too.
            if (!TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))) {
                romName = "MIUI";
            } else if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"))) {
                romName = "EMUI";
            } else if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom"))) {
                romName = "OPPO";
            } else if (!TextUtils.isEmpty(getSystemProperty("ro.vivo.os.version"))) {
                romName = "VIVO";
            } else if (!TextUtils.isEmpty(getSystemProperty("ro.smartisan.version"))) {
                romName = "SMARTISAN";
            } else if (Build.DISPLAY.toUpperCase().contains("FLYME")) {
                romName = "FLYME";
            } else {
                // With no known marker the uppercased manufacturer is cached, for example SAMSUNG,
                // so isMiui and isFlyme both return false.
                romName = Build.MANUFACTURER.toUpperCase();
            }
            return romName.equals(rom);
        }
    }

    public static boolean isEmui() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], (Object) null, changeQuickRedirect, true, 9903, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        // Compares the raw property instead of the cached romName, so this is true only for the
        // exact value EmotionUI_3.1.
        return "EmotionUI_3.1".equals(getSystemProperty("ro.build.version.emui"));
    }

    public static boolean isDeviceRooted() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], (Object) null, changeQuickRedirect, true, 9905, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        } else if ("0".equals(getSystemProperty("ro.secure"))) {
            return true;
        } else {
            return checkSuBinary();
        }
    }

    /**
     * Reads a system property through the hidden android.os.SystemProperties class; null on failure.
     */
    public static String getSystemProperty(String propName) {
        String result = null;
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{propName}, (Object) null, changeQuickRedirect, true, 9904, new Class[]{String.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            // get is static, so the receiver passed to invoke is ignored; any reflection failure
            // is printed and null is returned.
            result = (String) spClz.getDeclaredMethod("get", new Class[]{String.class}).invoke(spClz, new Object[]{propName});
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    // Looks for an su binary in the usual locations
    private static boolean checkSuBinary() {
        boolean z = true;
        PatchProxyResult result = PatchProxy.proxy(new Object[0], (Object) null, changeQuickRedirect, true, 9906, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        // Returns true on the first of these paths that exists, and false only after all eight are
        // missing.
        for (String pathDir : new String[]{"/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su"}) {
            if (new File(pathDir).exists()) {
                return z;
            }
        }
        return false;
    }
}

/*
 * Reads hidden system properties by reflection and identifies the device maker. The maker checks
 * are what OaidHelper uses to pick an OAID source. Each check upper-cases Build.MANUFACTURER and
 * compares it exactly with one fixed name, so case differences match but any extra text does not.
 */
package com.renvafen.oaid;

import android.annotation.SuppressLint;
import android.os.Build;

public class DeviceUtils {

    /**
     * Looks up the hidden SystemProperties class and calls its static get(String). The class is
     * passed as the receiver, which a static invoke ignores. Any reflection failure is printed and
     * leaves the empty string, so callers cannot tell a failure from an empty property.
     */
    @SuppressLint("PrivateApi")
    public static String getSystemProperty(String propName) {
        String line = "";

        try {
            Class clz = Class.forName("android.os.SystemProperties");
            line = (String) clz.getDeclaredMethod("get", String.class).invoke(clz, propName);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return line;
    }

    /**
     * 华硕手机
     */
    public static boolean isAsus() {
        // Upper-casing uses the default locale, so "asus" and "Asus" both equal "ASUS".
        return Build.MANUFACTURER.toUpperCase().equals("ASUS");
    }

    /**
     * 华为手机
     */
    public static boolean isHuawei() {
        return Build.MANUFACTURER.toUpperCase().equals("HUAWEI");
    }

    /**
     * 中兴手机
     */
    public static boolean isZte() {
        return Build.MANUFACTURER.toUpperCase().equals("ZTE");
    }

    /**
     * 小米手机
     */
    public static boolean isXiaomi() {
        return Build.MANUFACTURER.toUpperCase().equals("XIAOMI");
    }

    /**
     * OPPO手机
     */
    public static boolean isOppo() {
        return Build.MANUFACTURER.toUpperCase().equals("OPPO");
    }

    /**
     * VIVO手机
     */
    public static boolean isVivo() {
        return Build.MANUFACTURER.toUpperCase().equals("VIVO");
    }

    /**
     * 一加手机
     */
    public static boolean isOneplus() {
        return Build.MANUFACTURER.toUpperCase().equals("ONEPLUS");
    }

    /**
     * 黑鲨手机
     */
    public static boolean isBlackshark() {
        // OaidHelper routes this maker to the same source class as isXiaomi.
        return Build.MANUFACTURER.toUpperCase().equals("BLACKSHARK");
    }

    /**
     * SAMSUNG手机
     */
    public static boolean isSamsung() {
        return Build.MANUFACTURER.toUpperCase().equals("SAMSUNG");
    }

    /**
     * MOTOROLA手机
     */
    public static boolean isMotorola() {
        return Build.MANUFACTURER.toUpperCase().equals("MOTOROLA");
    }

    /**
     * NUBIA手机
     */
    public static boolean isNubia() {
        return Build.MANUFACTURER.toUpperCase().equals("NUBIA");
    }

    /**
     * MEIZU手机
     */
    public static boolean isMeizu() {
        return Build.MANUFACTURER.toUpperCase().equals("MEIZU");
    }

    /**
     * LENOVO手机
     */
    public static boolean isLenovo() {
        return Build.MANUFACTURER.toUpperCase().equals("LENOVO");
    }

    /**
     * FREEMEOS手机
     */
    public static boolean isFreemeos() {
        // OaidHelper routes this maker to the same source class as isZte.
        return Build.MANUFACTURER.toUpperCase().equals("FREEMEOS");
    }
}

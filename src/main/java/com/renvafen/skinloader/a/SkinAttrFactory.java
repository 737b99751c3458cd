/*
 * Builds the SkinAttr subclass that matches a layout attribute name and copies the four values
 * into it. Only "src", "background" and "textColor" are recognised.
 */
package com.renvafen.skinloader.a;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 皮肤属性构造工厂
 */

public class SkinAttrFactory {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static SkinAttr create(String attrName, int attrResId, String attrResName, String attrTypeName) {
        if (PatchProxy.isSupport(new Object[]{attrName, attrResId, attrResName, attrTypeName}, null, changeQuickRedirect, true, 9667, new Class[]{String.class, Integer.TYPE, String.class, String.class}, SkinAttr.class)) {
            return (SkinAttr) PatchProxy.accessDispatch(new Object[]{attrName, attrResId, attrResName, attrTypeName}, null, changeQuickRedirect, true, 9667, new Class[]{String.class, Integer.TYPE, String.class, String.class}, SkinAttr.class);
        }
        SkinAttr skinAttr = null;
        // A switch on a String calls hashCode, so a null attrName throws NullPointerException. Any
        // name not listed leaves skinAttr null.
        switch (attrName) {
            case "src":
                skinAttr = new ImageSrcAttr();
                break;
            case "background":
                skinAttr = new BackgroundAttr();
                break;
            case "textColor":
                skinAttr = new TextColorAttr();
                break;
        }
        // Example: create("textColor", id, "title", "color") returns a TextColorAttr whose
        // isColorAttr() is true. create("padding", ...) returns null, so callers must check for
        // null.
        if (skinAttr != null) {
            skinAttr.attrName = attrName;
            skinAttr.attrResId = attrResId;
            skinAttr.attrResName = attrResName;
            skinAttr.attrTypeName = attrTypeName;
        }
        return skinAttr;
    }
}

/*
 * Base for one skinnable view attribute: it holds the layout attribute name, its resource id, and
 * that resource's entry and type names, and pushes the skinned value onto a view. Callers use the
 * final apply, which passes through the Robust patch hook and then calls the subclass's
 * applyToView. isColorAttr and isDrawableAttr look only at attrTypeName, and subclasses choose
 * their setter from those two checks.
 */
package com.renvafen.skinloader.a;

import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 每个属性的父类
 */

public abstract class SkinAttr {
    /**
     * Robust hot-fix hook. PatchProxy uses it to decide whether a call is forwarded to a patch
     * instead of running the method body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    public String attrName;
    public int attrResId;
    public String attrResName;
    /**
     * Compared with equals called on the literal, so a null type name makes both type checks false
     * rather than throwing.
     */
    public String attrTypeName;

    /**
     * 不同的skinAttr应用到view上的不同属性改变
     */
    public abstract void applyToView(View view);

    /**
     * 应用属性到view上
     */
    public final void apply(View view) {
        if (PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 9669, new Class[]{View.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{view}, this, changeQuickRedirect, false, 9669, new Class[]{View.class}, Void.TYPE);
        } else {
            applyToView(view);
        }
    }

    /**
     * @return 是否是颜色属性
     */
    public boolean isColorAttr() {
        return PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 9670, new Class[0], Boolean.TYPE) ? ((Boolean) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 9670, new Class[0], Boolean.TYPE)).booleanValue() : "color".equals(attrTypeName);
    }

    /**
     * @return 是否是Drawable属性
     */
    public boolean isDrawableAttr() {
        return PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 9671, new Class[0], Boolean.TYPE) ? ((Boolean) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 9671, new Class[0], Boolean.TYPE)).booleanValue() : "drawable".equals(attrTypeName);
    }

    @Override
    public String toString() {
        return PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 9672, new Class[0], String.class) ? (String) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 9672, new Class[0], String.class) : "SkinAttr{" +
                "attrName='" + attrName + '\'' +
                ", attrResId=" + attrResId +
                ", attrResName='" + attrResName + '\'' +
                ", attrTypeName='" + attrTypeName + '\'' +
                '}';
    }
}

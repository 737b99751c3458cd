/*
 * Attribute categories whose int codes are their ordinals; getEnumType maps an int back to a
 * constant.
 */
package com.garlavo.liudao.model.enums;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * Declaration order fixes each constant's code; inserting or reordering constants changes what
 * every int maps to.
 */
public enum AttributeEnum {
    ATTRIBUTE_UNKNOWN,
    ATTRIBUTE_NORMAL,
    ATTRIBUTE_BAD,
    ATTRIBUTE_SPECIAL,
    ATTRIBUTE_DANGER,
    ATTRIBUTE_VIRTUAL,
    ATTRIBUTE_FACADE,
    ATTRIBUTE_UGLY;

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Linear scan over values(): 4 returns ATTRIBUTE_DANGER, while -1 or 8 returns
     * ATTRIBUTE_UNKNOWN, the same constant as code 0.
     */
    public static AttributeEnum getEnumType(int ordinal) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(ordinal)}, null, changeQuickRedirect, true, 2341, new Class[]{Integer.TYPE}, AttributeEnum.class);
        if (proxyResult.isSupported) {
            return (AttributeEnum) proxyResult.result;
        }
        for (AttributeEnum e : values()) {
            if (e.ordinal() == ordinal) {
                return e;
            }
        }
        return ATTRIBUTE_UNKNOWN;
    }
}

/*
 * Registration steps in order; getEnumType turns a step number into a constant by ordinal and
 * returns DEFAULT for anything out of range.
 */
package com.garlavo.liudao.model.enums;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * Constant order defines the step numbers, so adding a step in the middle renumbers every later
 * step.
 */
public enum LoginStepEnum {
    DEFAULT,
    SELECT_SEX,
    INVITE_CODE,
    SELECT_BIRTHDAY,
    SELECT_BODY,
    SELECT_STYLE,
    SELECT_RANGE,
    SELECT_JOB,
    SELECT_LABEL,
    NAME_WECHAT,
    UPLOAD_AVATAR,
    UPLOAD_ALBUM,
    SELECT_SIZE,
    COMPLETE_ALL;

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 根据步骤获取枚举对象
     *
     * @param step step
     */
    public static LoginStepEnum getEnumType(int step) {
        // Scans values() in order: 3 gives SELECT_BIRTHDAY and 13 gives COMPLETE_ALL. Step 14 or
        // any negative step falls through to DEFAULT, the same constant as step 0.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(step)}, null, changeQuickRedirect, true, 2344, new Class[]{Integer.TYPE}, LoginStepEnum.class);
        if (proxyResult.isSupported) {
            return (LoginStepEnum) proxyResult.result;
        }
        for (LoginStepEnum e : values()) {
            if (step == e.ordinal()) {
                return e;
            }
        }
        return DEFAULT;
    }
}

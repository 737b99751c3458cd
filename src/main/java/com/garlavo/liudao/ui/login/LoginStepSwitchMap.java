/*
 * Holds a table from LoginStepEnum ordinals to small case numbers, filled once when the class is
 * first loaded, so code that switches on a login step can branch on plain integers.
 */
package com.garlavo.liudao.ui.login;

import com.garlavo.liudao.model.enums.LoginStepEnum;

// Maps each login step to the case index used when switching over it.
public final class LoginStepSwitchMap {
    /**
     * The table has one slot per enum constant, and a step not listed below keeps 0, which matches
     * none of the case numbers 1 to 12 set here.
     */
    public static final int[] $SwitchMap$com$garlavo$liudao$model$enums$LoginStepEnum = new int[LoginStepEnum.values().length];

    static {
        // Slots are indexed by ordinal and filled again each time the class loads, so moving
        // constants in the enum does not break the mapping; for example, SELECT_SEX maps to 1
        // wherever it sits.
        $SwitchMap$com$garlavo$liudao$model$enums$LoginStepEnum[LoginStepEnum.SELECT_SEX.ordinal()] = 1;
        $SwitchMap$com$garlavo$liudao$model$enums$LoginStepEnum[LoginStepEnum.INVITE_CODE.ordinal()] = 2;
        $SwitchMap$com$garlavo$liudao$model$enums$LoginStepEnum[LoginStepEnum.SELECT_BIRTHDAY.ordinal()] = 3;
        $SwitchMap$com$garlavo$liudao$model$enums$LoginStepEnum[LoginStepEnum.SELECT_BODY.ordinal()] = 4;
        $SwitchMap$com$garlavo$liudao$model$enums$LoginStepEnum[LoginStepEnum.SELECT_STYLE.ordinal()] = 5;
        $SwitchMap$com$garlavo$liudao$model$enums$LoginStepEnum[LoginStepEnum.SELECT_RANGE.ordinal()] = 6;
        $SwitchMap$com$garlavo$liudao$model$enums$LoginStepEnum[LoginStepEnum.SELECT_JOB.ordinal()] = 7;
        $SwitchMap$com$garlavo$liudao$model$enums$LoginStepEnum[LoginStepEnum.SELECT_LABEL.ordinal()] = 8;
        $SwitchMap$com$garlavo$liudao$model$enums$LoginStepEnum[LoginStepEnum.NAME_WECHAT.ordinal()] = 9;
        $SwitchMap$com$garlavo$liudao$model$enums$LoginStepEnum[LoginStepEnum.UPLOAD_AVATAR.ordinal()] = 10;
        $SwitchMap$com$garlavo$liudao$model$enums$LoginStepEnum[LoginStepEnum.UPLOAD_ALBUM.ordinal()] = 11;
        $SwitchMap$com$garlavo$liudao$model$enums$LoginStepEnum[LoginStepEnum.SELECT_SIZE.ordinal()] = 12;
    }
}

/*
 * Subclass that exposes the inherited linkage flag, so it can be changed after setPicker().
 */
package com.renvafen.pickerview;

import android.content.Context;

/**
 * {@link OptionsPickerView} whose wheel linkage can be set after setPicker.
 */
public class OptionsPicker<T> extends OptionsPickerView<T> {

    public OptionsPicker(Context context) {
        super(context);
    }

    /**
     * Whether the second wheel follows the first; the third is not shown.
     */
    public void setLinkage(boolean linkage1, boolean linkage2, boolean linkage3) {
        // The first wheel's listener reads this flag on each selection, so the change applies from
        // the next selection on that wheel.
        linkage = linkage1;
    }

    public interface OnOptionsSelectListener extends OptionsPickerView.OnOptionsSelectListener {
    }
}

/*
 * Abstract BaseDialog subclass that adds the name dismissDialog for dismiss2. It nests
 * InputDialog, which only passes its context and theme through to KeyboardDialog.
 */
package com.renvafen.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;

/**
 * {@link BaseDialog} for dialogs that build their own {@code dialog} from {@code getView()}.
 */
public abstract class CustomDialog extends BaseDialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Does nothing beyond calling dismiss2.
     */
    public void dismissDialog() {
        dismiss2();
    }

    /**
     * Dialog that shows and hides the soft keyboard ({@link BaseDialog.KeyboardDialog}).
     */
    public static class InputDialog extends KeyboardDialog {
        public InputDialog(@NonNull Context context, @StyleRes int themeResId) {
            super(context, themeResId);
        }
    }
}

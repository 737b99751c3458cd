package com.renvafen.widget;

import android.content.Context;

/**
 * {@link AlertDialog} built with build().
 */
public class PromptDialog extends AlertDialog {

    public PromptDialog(Context context) {
        super(context);
    }
}

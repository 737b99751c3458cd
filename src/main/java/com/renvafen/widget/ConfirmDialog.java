/*
 * AlertDialog subclass that adds only its own type; all of its behaviour comes from AlertDialog.
 */
package com.renvafen.widget;

import android.content.Context;

/**
 * {@link AlertDialog} with a title, a message and two buttons, built with create().
 */
public class ConfirmDialog extends AlertDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }
}

/*
 * AlertDialog subclass whose builder methods all return MessageDialog, so a call chain keeps
 * access to the aliases. builder, setup and init all end in create, and message and setContent
 * both end in setMessage.
 */
package com.renvafen.widget;

import android.content.Context;
import android.view.View;

/**
 * {@link AlertDialog} under the names its callers use: setup()/builder()/create()/init() build it,
 * setContent/message set the message, title/negativeButton/positiveButton the rest.
 */
public class MessageDialog extends AlertDialog {

    public MessageDialog(Context context) {
        super(context);
    }

    /**
     * The return type narrows to MessageDialog: AlertDialog's create runs, then this same object
     * is returned.
     */
    @Override
    public MessageDialog create() {
        super.create();
        return this;
    }

    @Override
    public MessageDialog builder() {
        return create();
    }

    public MessageDialog setup() {
        return create();
    }

    public MessageDialog init() {
        return create();
    }

    @Override
    public MessageDialog setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    public MessageDialog setContent(String msg) {
        setMessage(msg);
        return this;
    }

    public MessageDialog title(String title) {
        // Calls the override above, which passes the title on to AlertDialog's setTitle.
        setTitle(title);
        return this;
    }

    public MessageDialog message(String msg) {
        setMessage(msg);
        return this;
    }

    public MessageDialog negativeButton(String text, View.OnClickListener listener) {
        setNegativeButton(text, listener);
        return this;
    }

    public MessageDialog positiveButton(String text, View.OnClickListener listener) {
        setPositiveButton(text, listener);
        return this;
    }
}

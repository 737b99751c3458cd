package com.renvafen.widget.dialog;

import com.renvafen.widget.BaseDialog;

/**
 * Click on a dialog button; one kind of {@link BaseDialog.ButtonClickListener}.
 */
public interface DialogClickListener extends BaseDialog.ButtonClickListener {
}

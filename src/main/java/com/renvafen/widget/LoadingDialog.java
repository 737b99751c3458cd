/*
 * Loading dialog showing layout_custom_loading_view. create() must run before show() or the other
 * BaseDialog calls, because it builds the Dialog they act on.
 */
package com.renvafen.widget;

import android.app.Dialog;
import android.content.Context;

import com.renvafen.common.R;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class LoadingDialog extends BaseDialog {
    public static ChangeQuickRedirect changeQuickRedirect;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_custom_loading_view;
    }

    public LoadingDialog create() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10374, new Class[0], LoadingDialog.class);
        if (result.isSupported) {
            return (LoadingDialog) result.result;
        }
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // Shares AlertDialogStyle with AlertDialog, but passes no layout params, so no
        // screen-based width is applied.
        dialog.setContentView(contentView);
        return this;
    }
}

/*
 * Alert dialog with an optional title, an optional message and up to two buttons, built on the
 * view that BaseDialog inflates from view_alertdialog. Calls must come in order. First, create()
 * (or its aliases builder() and build()) looks up the child views, hides the message, both buttons
 * and the divider, and wraps the view in a Dialog sized from the screen width. Next, the setters
 * store text and raise the has* flags. Last, show() turns those flags into visibility and button
 * backgrounds before showing. A button click runs the caller's listener, if any, then dismisses
 * the dialog.
 */
package com.renvafen.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renvafen.common.R;
import com.renvafen.utils.ScreenUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 提示Dialog, 可包含标题，描述信息以及两个按钮
 */
public class AlertDialog extends BaseDialog {
    /**
     * Static hook passed to each PatchProxy.proxy call in this class. When that call reports
     * isSupported, the method returns at once, with the proxy's result where it has one.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private TextView titleView;
    private TextView messageView;

    private Button positiveButton;
    private Button negativeButton;

    private DividerLine divider;

    /**
     * Set only by the matching setters and read only by applyButtonLayout at show time, so the
     * layout follows whatever was set before show().
     */
    private boolean hasTitle = false;
    private boolean hasMessage = false;
    private boolean hasPositive = false;
    private boolean hasNegative = false;

    public AlertDialog(Context context) {
        super(context);
    }

    /**
     * 设置按钮布局方式
     */
    private void applyButtonLayout() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10364, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (!hasTitle && !hasMessage) {
            titleView.setText("提示");
            titleView.setVisibility(View.VISIBLE);
        }

        if (hasTitle)
            titleView.setVisibility(View.VISIBLE);
        else
            titleView.setVisibility(View.GONE);

        // There is no else branch here. The message view stays as create() left it, GONE, unless
        // setMessage ran.
        if (hasMessage)
            messageView.setVisibility(View.VISIBLE);

        // No button was configured, so the positive button gets a default label, the single-button
        // background and a listener that only dismisses. This way the dialog can still be closed.
        if (!hasPositive && !hasNegative) {
            positiveButton.setText("确定");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 10368, new Class[]{View.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    dialog.dismiss();
                }
            });
        }

        // Two buttons: negative takes the left selector, positive takes the right selector, and
        // the divider between them, hidden by create(), is shown.
        if (hasPositive && hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_right_selector);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.alertdialog_left_selector);

            divider.setVisibility(View.VISIBLE);
        }

        // Exactly one button: it alone gets the single-button background, and the other stays GONE
        // as create() left it.
        if (hasPositive && !hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }

        if (!hasPositive && hasNegative) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.view_alertdialog;
    }

    /**
     * Precondition: create() must have run, because titleView is assigned only there; calling this
     * earlier throws NullPointerException.
     */
    public AlertDialog setTitle(String title) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{title}, this, changeQuickRedirect, false, 10360, new Class[]{String.class}, AlertDialog.class);
        if (result.isSupported) {
            return (AlertDialog) result.result;
        }
        hasTitle = true;
        titleView.setText(title);
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{text, listener}, this, changeQuickRedirect, false, 10362, new Class[]{String.class, View.OnClickListener.class}, AlertDialog.class);
        if (result.isSupported) {
            return (AlertDialog) result.result;
        }

        // Calling again replaces the text and the click listener, so the last call wins. A null
        // listener is allowed, and the click still dismisses.
        hasPositive = true;
        positiveButton.setText(text);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 10366, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                if (listener != null) {
                    listener.onClick(v);
                }
                // Dismissal comes after the caller's listener, so that listener runs while the
                // dialog is still showing.
                dialog.dismiss();
            }
        });
        return this;
    }

    public AlertDialog create() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10359, new Class[0], AlertDialog.class);
        if (result.isSupported) {
            return (AlertDialog) result.result;
        }

        // Looks up the children of the inflated contentView. The setters and applyButtonLayout
        // dereference these fields, so this must run before any of them.
        titleView = (TextView) contentView.findViewById(R.id.tv_dialog_title);
        messageView = (TextView) contentView.findViewById(R.id.tv_dialog_message);
        messageView.setVisibility(View.GONE);

        negativeButton = (Button) contentView.findViewById(R.id.btn_dialog_negative);
        negativeButton.setVisibility(View.GONE);
        positiveButton = (Button) contentView.findViewById(R.id.btn_dialog_positive);
        positiveButton.setVisibility(View.GONE);

        divider = (DividerLine) contentView.findViewById(R.id.dl_line);
        divider.setVisibility(View.GONE);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // Width is 72% of the screen width, truncated: on a 1080-pixel screen, 0.72 * 1080 = 777.6
        // becomes 777. Height wraps the content.
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(
                (int) (0.72F * ScreenUtils.getScreenWidth(context)),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /**
     * Alias of create(), as is build().
     */
    public AlertDialog builder() {
        return create();
    }

    public AlertDialog build() {
        return create();
    }

    public AlertDialog setMsg(String msg) {
        return setMessage(msg);
    }

    public AlertDialog setMessage(String msg) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false, 10361, new Class[]{String.class}, AlertDialog.class);
        if (result.isSupported) {
            return (AlertDialog) result.result;
        }
        hasMessage = true;
        messageView.setText(msg);
        return this;
    }

    public AlertDialog setNegativeButton(String msg, final View.OnClickListener listener) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{msg, listener}, this, changeQuickRedirect, false, 10363, new Class[]{String.class, View.OnClickListener.class}, AlertDialog.class);
        if (result.isSupported) {
            return (AlertDialog) result.result;
        }
        // Same contract as setPositiveButton: repeated calls replace text and listener, and a
        // click runs a non-null listener before dismissing.
        hasNegative = true;
        negativeButton.setText(msg);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 10367, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    @Override
    public void show() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10365, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Visibility and backgrounds are settled only here, from the flags. Setters called after
        // show() change text, but not which views appear, until show() runs again.
        applyButtonLayout();
        super.show();
    }
}

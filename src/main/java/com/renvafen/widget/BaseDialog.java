/*
 * Shared base for dialogs that inflate one layout and show it in an android.app.Dialog. The
 * constructor inflates the layout named by getLayoutId() into contentView. A subclass then builds
 * the Dialog in its own create step, and the setters, show() and dismissal act on that Dialog.
 * KeyboardDialog is a separate Dialog subclass that hides the soft keyboard on dismiss and can
 * raise it for a given view.
 */
package com.renvafen.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * @see {@link AlertDialog}
 * @see {@link LoadingDialog}
 */
public abstract class BaseDialog {
    /**
     * Static hook passed to each PatchProxy.proxy call here; an isSupported result replaces the
     * rest of the method.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    protected Context context;
    @NonNull
    protected View contentView;

    /**
     * Null until a subclass creates it. show, setOnDismissListener, setCancelable and
     * setCanceledOnTouchOutside dereference it directly, while dismiss2 and isShowing test for
     * null first.
     */
    protected Dialog dialog;

    public BaseDialog(Context context) {
        this.context = context;
        // getLayoutId() is called here, before subclass fields are initialised, so an override
        // must not depend on instance state; AlertDialog and LoadingDialog return constants.
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
    }

    abstract public int getLayoutId();

    public View getView() {
        return contentView;
    }

    public BaseDialog setOnDismissListener(final DialogInterface.OnDismissListener listener) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, 10347, new Class[]{DialogInterface.OnDismissListener.class}, BaseDialog.class);
        if (result.isSupported) {
            return (BaseDialog) result.result;
        }
        // The wrapper accepts a null listener, in which case dismissal calls nothing. A second
        // call replaces the earlier listener on the Dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (PatchProxy.proxy(new Object[]{dialog}, this, changeQuickRedirect, false, 10351, new Class[]{DialogInterface.class}, Void.TYPE).isSupported) {
                    return;
                }
                if (listener != null) {
                    listener.onDismiss(dialog);
                }
            }
        });
        return this;
    }

    public void show() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10349, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        dialog.show();
    }

    public BaseDialog setCancelable(boolean flag) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Byte(flag ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 10345, new Class[]{Boolean.TYPE}, BaseDialog.class);
        if (result.isSupported) {
            return (BaseDialog) result.result;
        }

        dialog.setCancelable(flag);
        return this;
    }

    public BaseDialog setCanceledOnTouchOutside(boolean cancel) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Byte(cancel ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 10346, new Class[]{Boolean.TYPE}, BaseDialog.class);
        if (result.isSupported) {
            return (BaseDialog) result.result;
        }

        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void dismiss2() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10348, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * dismiss2() under the name most dialogs call.
     */
    public void dismiss() {
        dismiss2();
    }

    public boolean isShowing() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10350, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        // Also false before the Dialog has been created.
        return dialog != null && dialog.isShowing();
    }

    public interface ButtonClickListener extends View.OnClickListener {
    }

    /**
     * 具有自动键盘显示功能的Dialog
     */
    public static class KeyboardDialog extends Dialog {
        public static ChangeQuickRedirect changeQuickRedirect;
        /**
         * Fetched lazily by ensureInputMethodManager, on the first show request or the first hide
         * with a focused TextView.
         */
        private InputMethodManager inputMethodManager;
        protected Context context;

        public KeyboardDialog(@NonNull Context context, int themeResId) {
            super(context, themeResId);
            this.context = context;
        }

        private void ensureInputMethodManager() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10354, new Class[0], Void.TYPE).isSupported) {
                return;
            }
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            }
        }

        @Override
        public void dismiss() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10352, new Class[0], Void.TYPE).isSupported) {
                return;
            }
            // The keyboard is hidden before super.dismiss(), while the window and its focused view
            // are still present to supply a token.
            hideKeyboard();
            super.dismiss();
        }

        public void hideKeyboard() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10355, new Class[0], Void.TYPE).isSupported) {
                return;
            }
            View focus = this.getCurrentFocus();
            // Only a focused TextView, which includes EditText, triggers the hide; any other
            // focus, or none, leaves the keyboard alone.
            if (focus instanceof TextView) {
                ensureInputMethodManager();
                inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }

        public void showKeyboard(final View view) {
            if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 10353, new Class[]{View.class}, Void.TYPE).isSupported) {
                return;
            }
            if (view != null) {
                ensureInputMethodManager();
                view.requestFocus();
                // Focus is requested at once, but the show request runs 200 ms later from the
                // view's queue. The manager is created beforehand, so the runnable finds it set.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10356, new Class[0], Void.TYPE).isSupported) {
                            return;
                        }
                        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 200);
            }
        }
    }
}

/*
 * Wraps a PopupWindow that subclasses position by overriding calculatePosition. A caller sets the
 * content with attachView(View), which also measures it against the screen size read in the
 * constructor. show then asks calculatePosition for a top-left point and places the window there.
 * setAlpha dims the host activity, and the dismiss listener undoes the dimming before calling the
 * onDismiss hook.
 */
package com.renvafen.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * PopupWindow shown at the point that {@link #calculatePosition(View, View)} gives for an anchor.
 * {@link #setAlpha(float)} dims the host activity while the popup shows.
 */
public abstract class BasePopup {
    protected Context context;
    protected PopupWindow popupWindow;
    /** Screen size in px */
    protected Point screenSize = new Point();
    /** Measured size of the content */
    protected int popupWidth, popupHeight;

    public BasePopup(Context context) {
        this.context = context;
        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable, the window closes on a tap outside it or on the
        // back key, and either path goes through the dismiss listener below.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Alpha is set back to 1 before the hook, so subclasses see the host undimmed;
                // this runs even if setAlpha was never called.
                setWindowAlpha(1f);
                BasePopup.this.onDismiss();
            }
        });
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Read only here, so popupWidth, popupHeight and calculatePosition use the size at
        // construction.
        wm.getDefaultDisplay().getSize(screenSize);
    }

    /**
     * Sets the popup content and measures it into popupWidth and popupHeight.
     */
    public BasePopup attachView(View view) {
        popupWindow.setContentView(view);
        // AT_MOST caps the content at the screen size. On a 1080 px wide screen, text that wants
        // 1500 px is measured 1080 px wide, and a smaller view keeps its own size.
        view.measure(View.MeasureSpec.makeMeasureSpec(screenSize.x, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(screenSize.y, View.MeasureSpec.AT_MOST));
        popupWidth = view.getMeasuredWidth();
        popupHeight = view.getMeasuredHeight();
        return this;
    }

    /**
     * Shows the popup over parent's window, placed by calculatePosition for anchor.
     */
    public void attachView(View parent, View anchor) {
        show(parent, anchor);
    }

    public void show(View parent, View anchor) {
        // The content view is the one attachView(View) set; before that call it is null.
        Point point = calculatePosition(popupWindow.getContentView(), anchor);
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, point.x, point.y);
    }

    /**
     * Dims the host activity to alpha while the popup shows; dismissing restores it.
     */
    public void setAlpha(float alpha) {
        setWindowAlpha(alpha);
    }

    private void setWindowAlpha(float alpha) {
        // With a context that is not an Activity, neither the dimming nor the restore on dismiss
        // has any effect.
        if (context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Top-left screen point of the popup for content shown at anchor.
     */
    public abstract Point calculatePosition(View contentView, View anchor);

    public void onDismiss() {
    }
}

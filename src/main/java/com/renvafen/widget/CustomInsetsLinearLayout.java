/*
 * LinearLayout variant that drops the left, top and right system window insets and keeps only the
 * bottom one, on both the fitSystemWindows path and the onApplyWindowInsets path. On API 21 and
 * up, if the reduced insets are not consumed by the layout itself, they are passed to each child
 * in turn, and each child gets whatever the previous child returned.
 */
package com.renvafen.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;

import com.renvafen.skinloader.widget.SkinLinearLayout;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class CustomInsetsLinearLayout extends SkinLinearLayout {
    public static ChangeQuickRedirect changeQuickRedirect;

    public CustomInsetsLinearLayout(Context context) {
        super(context);
    }

    public CustomInsetsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomInsetsLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean fitSystemWindows(Rect insets) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{insets}, this, changeQuickRedirect, false, 9873, new Class[]{Rect.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        // The Rect is changed in place with bottom left alone, so insets of (0, 63, 0, 120) become
        // (0, 0, 0, 120) and only the bottom inset is applied.
        if (Build.VERSION.SDK_INT >= 19) {
            insets.left = 0;
            insets.top = 0;
            insets.right = 0;
        }

        return super.fitSystemWindows(insets);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{insets}, this, changeQuickRedirect, false, 9874, new Class[]{WindowInsets.class}, WindowInsets.class);
        if (proxyResult.isSupported) {
            return (WindowInsets) proxyResult.result;
        }
        if (Build.VERSION.SDK_INT >= 20) {
            // replaceSystemWindowInsets returns a new object holding only the bottom inset, and
            // the layout's own handling of it runs before any child sees it.
            insets = super.onApplyWindowInsets(insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom()));
            if (Build.VERSION.SDK_INT >= 21) {
                // Children are reached only when the layout left the insets unconsumed, and later
                // children receive what earlier ones returned.
                if (!insets.isConsumed()) {
                    final int childCount = getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        insets = getChildAt(i).dispatchApplyWindowInsets(insets);
                    }
                }
            }
        }

        return insets;
    }
}

/*
 * A clickable text span that draws in one of two colors depending on whether it is pressed, and
 * hands clicks to subclasses through onSpanClick.
 */
package com.garlavo.liudao.widget.textview;

import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public abstract class PressableSpan extends ClickableSpan implements TouchableSpan {
    public static ChangeQuickRedirect changeQuickRedirect;
    private int normalColor;
    /**
     * Set by the touch helper through setSpanPressed and read when drawing.
     */
    private boolean pressed;
    private int pressedColor;

    public abstract void onSpanClick(View view);

    public PressableSpan(int normalColor2, int pressedColor2) {
        this.normalColor = normalColor2;
        this.pressedColor = pressedColor2;
    }

    public void onClick(View widget) {
        // The click is dropped when the view is not attached to a window, so onSpanClick never
        // runs for a detached view.
        if (!PatchProxy.proxy(new Object[]{widget}, this, changeQuickRedirect, false, 8602, new Class[]{View.class}, Void.TYPE).isSupported && ViewCompat.isAttachedToWindow(widget)) {
            onSpanClick(widget);
        }
    }

    public void updateDrawState(TextPaint ds) {
        if (!PatchProxy.proxy(new Object[]{ds}, this, changeQuickRedirect, false, 8603, new Class[]{TextPaint.class}, Void.TYPE).isSupported) {
            // Underline is turned off, unlike ClickableSpan's default drawing.
            ds.setColor(this.pressed ? this.pressedColor : this.normalColor);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Only stores the flag. The color changes when the text is next drawn and updateDrawState
     * runs.
     */
    public void setSpanPressed(boolean pressed2) {
        this.pressed = pressed2;
    }
}

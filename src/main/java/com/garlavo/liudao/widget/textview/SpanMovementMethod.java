/*
 * A movement method that gives each touch to a LinkTouchHelper first and falls back to plain
 * scrolling. obtainInstance lazily makes one instance that TextViews can share. The helper is
 * static, so every widget using this method shares its pressed-span state.
 */
package com.garlavo.liudao.widget.textview;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.Touch;
import android.view.MotionEvent;
import android.widget.TextView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class SpanMovementMethod extends LinkMovementMethod {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static SpanMovementMethod instance;
    private static LinkTouchHelper touchHelper = new LinkTouchHelper();

    public static MovementMethod obtainInstance() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], (Object) null, changeQuickRedirect, true, 8591, new Class[0], MovementMethod.class);
        if (proxy.isSupported) {
            return (MovementMethod) proxy.result;
        }
        // Created on the first call and reused afterwards.
        if (instance == null) {
            instance = new SpanMovementMethod();
        }
        return instance;
    }

    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{widget, buffer, event}, this, changeQuickRedirect, false, 8592, new Class[]{TextView.class, Spannable.class, MotionEvent.class}, Boolean.TYPE);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        }
        // Touch.onTouchEvent, which handles scrolling, runs only when the helper does not consume
        // the event. LinkMovementMethod's own onTouchEvent is never called, so its link handling
        // is bypassed.
        if (touchHelper.handleTouchEvent(widget, buffer, event) || Touch.onTouchEvent(widget, buffer, event)) {
            return true;
        }
        return false;
    }
}

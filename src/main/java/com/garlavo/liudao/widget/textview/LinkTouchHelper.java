/*
 * Tracks a press on a TouchableSpan in a TextView's text across one touch gesture, and fires the
 * span's click when the finger lifts on it. handleTouchEvent is called with each motion event. On
 * the down event it finds the span under the finger with findTouchedSpan, marks it pressed and
 * selects its text range; the move, up and other branches then unpress it and clear the selection.
 * The press is kept in one field between calls, so the events of a gesture must reach the same
 * instance in order. A widget that implements SpanTouchListener is told after each event whether a
 * span holds the press.
 */
package com.garlavo.liudao.widget.textview;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.view.MotionEvent;
import android.widget.TextView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class LinkTouchHelper {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * The span pressed on the last down event. It is null when the down missed every span, or
     * after the finger left the span or lifted.
     */
    private TouchableSpan pressedSpan;

    public boolean handleTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // When a patch handles this call, its result is returned instead of running the code
        // below.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{widget, buffer, event}, this, changeQuickRedirect, false, 8589, new Class[]{TextView.class, Spannable.class, MotionEvent.class}, Boolean.TYPE);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        } else if (event.getAction() == 0) {
            // Action 0 is ACTION_DOWN. A new gesture starts, so the earlier pressed span is
            // replaced by whatever is under the finger, which may be null.
            this.pressedSpan = findTouchedSpan(widget, buffer, event);
            if (this.pressedSpan != null) {
                this.pressedSpan.setSpanPressed(true);
                // Selecting the span's character range marks it in the buffer while the finger is
                // down.
                Selection.setSelection(buffer, buffer.getSpanStart(this.pressedSpan), buffer.getSpanEnd(this.pressedSpan));
            }
            if (widget instanceof SpanTouchListener) {
                ((SpanTouchListener) widget).setTouchSpanHit(this.pressedSpan != null);
            }
            // Returning true only on a hit lets the caller fall back to scrolling when the down
            // misses every span.
            return this.pressedSpan != null;
        } else if (event.getAction() == 2) {
            // Action 2 is ACTION_MOVE. Moving onto a span never presses it; only leaving the
            // pressed span matters. For example, sliding from span A onto plain text gives null
            // here and drops A.
            TouchableSpan pressedSpanTmp = findTouchedSpan(widget, buffer, event);
            if (this.pressedSpan != null && pressedSpanTmp != this.pressedSpan) {
                this.pressedSpan.setSpanPressed(false);
                this.pressedSpan = null;
                Selection.removeSelection(buffer);
            }
            if (widget instanceof SpanTouchListener) {
                ((SpanTouchListener) widget).setTouchSpanHit(this.pressedSpan != null);
            }
            return this.pressedSpan != null;
        } else {
            boolean isOnChick = false;
            // Action 1 is ACTION_UP. The click fires only if the span pressed at down is still
            // held, and the press and selection are cleared either way.
            if (event.getAction() == 1) {
                if (this.pressedSpan != null) {
                    isOnChick = true;
                    this.pressedSpan.setSpanPressed(false);
                    this.pressedSpan.onClick(widget);
                }
                this.pressedSpan = null;
                Selection.removeSelection(buffer);
                if (widget instanceof SpanTouchListener) {
                    ((SpanTouchListener) widget).setTouchSpanHit(isOnChick);
                }
                return isOnChick;
            }
            // Any other action, such as a cancel, unpresses the span and reports no hit, without a
            // click.
            if (this.pressedSpan != null) {
                this.pressedSpan.setSpanPressed(false);
            }
            if (widget instanceof SpanTouchListener) {
                ((SpanTouchListener) widget).setTouchSpanHit(false);
            }
            Selection.removeSelection(buffer);
            return false;
        }
    }

    public TouchableSpan findTouchedSpan(TextView widget, Spannable buffer, MotionEvent event) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{widget, buffer, event}, this, changeQuickRedirect, false, 8590, new Class[]{TextView.class, Spannable.class, MotionEvent.class}, TouchableSpan.class);
        if (proxy.isSupported) {
            return (TouchableSpan) proxy.result;
        }
        // Converts the event's view coordinates into layout coordinates. For example, x 120 with a
        // total left padding of 20 and scrollX 0 gives 100.
        int x = (int) event.getX();
        int y = (int) event.getY();
        int x2 = x - widget.getTotalPaddingLeft();
        int y2 = y - widget.getTotalPaddingTop();
        int scrollX = x2 + widget.getScrollX();
        int scrollY = y2 + widget.getScrollY();
        Layout layout = widget.getLayout();
        // The vertical position picks the line, then the horizontal position picks the character
        // offset within that line.
        int line = layout.getLineForVertical(scrollY);
        float f = (float) scrollX;
        try {
            int off = layout.getOffsetForHorizontal(line, f);
            // A touch beside the text of the line hits no span
            if (((float) scrollX) < layout.getLineLeft(line) || f > layout.getLineRight(line)) {
                off = -1;
            }
            // When several spans cover the offset, only the first one returned is used.
            TouchableSpan[] spans = (TouchableSpan[]) buffer.getSpans(off, off, TouchableSpan.class);
            if (spans.length > 0) {
                return spans[0];
            }
            return null;
        } catch (IndexOutOfBoundsException e) {
            e.fillInStackTrace();
            return null;
        }
    }
}

/*
 * Lets a TextView learn whether the current touch is on a touchable span.
 */
package com.garlavo.liudao.widget.textview;

public interface SpanTouchListener {
    void setTouchSpanHit(boolean isSpanHit);
}

/*
 * Declares a scroll-offset change notification and a switch for scrolling.
 */
package com.garlavo.liudao.widget;

public interface ScrollCallback {

    void onScrollChanged(int l, int t, int oldl, int oldt);

    void setScrollEnabled(boolean canScroll);
}

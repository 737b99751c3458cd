/*
 * Callbacks for a tab being selected, or selected again, by position.
 */
package com.renvafen.tablayout.listener;

public interface TabSelectListener {
    void onTabSelect(int position);
    void onTabReselect(int position);
}

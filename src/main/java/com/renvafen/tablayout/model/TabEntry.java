/*
 * Holds the title and subtitle text shown for one tab.
 */
package com.renvafen.tablayout.model;

public class TabEntry {
    public String title;
    public String subtitle;

    public TabEntry(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }
}

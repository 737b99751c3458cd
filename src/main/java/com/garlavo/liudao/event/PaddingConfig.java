package com.garlavo.liudao.event;

public class PaddingConfig {
    /**
     * Plain int fields, all defaulting to 0. Nothing checks for negative values.
     */
    public int spacing;
    public int left;
    public int top;
    public int right;
    public int bottom;
}

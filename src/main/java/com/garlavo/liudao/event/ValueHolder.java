package com.garlavo.liudao.event;

public class ValueHolder {
    /**
     * May be null until set.
     */
    public String value;
}

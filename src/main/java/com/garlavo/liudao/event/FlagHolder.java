package com.garlavo.liudao.event;

public class FlagHolder {
    /**
     * Defaults to false until set.
     */
    public boolean enabled;
}

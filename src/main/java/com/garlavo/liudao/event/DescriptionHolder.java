package com.garlavo.liudao.event;

/**
 * 描述持有者
 */
public class DescriptionHolder {
    /**
     * Defaults to null until set.
     */
    public String description;
}

package com.garlavo.liudao.event;

public class ImageUrlHolder {
    /**
     * May be null; nothing checks the format.
     */
    public String url;
}

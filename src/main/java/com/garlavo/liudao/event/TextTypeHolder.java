package com.garlavo.liudao.event;

public class TextTypeHolder {
    /**
     * Same shape as TextTypeEntry; the two are separate types.
     */
    public String text;
    public int type;
}

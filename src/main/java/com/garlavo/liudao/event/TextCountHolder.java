package com.garlavo.liudao.event;

public class TextCountHolder {
    /**
     * The count defaults to 0 and is not tied to the text's length.
     */
    public String text;
    public int count;
}

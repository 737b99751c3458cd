package com.garlavo.liudao.event;

/**
 * Pairs a text with an int type. Both fields are public and unvalidated.
 */
public class TextTypeEntry {
    public String text;
    public int type;
}

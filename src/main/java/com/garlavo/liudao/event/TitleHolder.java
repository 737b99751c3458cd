package com.garlavo.liudao.event;

/**
 * Mutable holder for a title. Nothing is validated and it may be null.
 */
public class TitleHolder {
    public String title;
}

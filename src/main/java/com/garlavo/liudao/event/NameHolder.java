package com.garlavo.liudao.event;

/**
 * Mutable holder with one public field. Nothing is validated and the field may be null.
 */
public class NameHolder {
    public String name;
}

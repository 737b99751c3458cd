/*
 * Holds one emoji as an integer code, its text, a name and a type; the chat input menu appends
 * NORMAL emojis as text and passes BIG_EXPRESSION ones to its listener.
 */
package com.netease.nimui.domain;

/**
 * 表情数据结构，关联表情代码和对应的文本
 */
public class NimEmoji {

    /**
     * 表情类型
     */
    public enum Type {
        NORMAL,
        BIG_EXPRESSION,
    }

    private int code;
    private String text;
    private Type type;
    private String name;

    /**
     * Leaves every field at its default, so the type is null.
     */
    public NimEmoji() {
    }

    /**
     * Always sets the type to NORMAL; neither constructor sets BIG_EXPRESSION.
     */
    public NimEmoji(int code, String text) {
        this.code = code;
        this.text = text;
        this.type = Type.NORMAL;
    }

    public int getCode() {
        return code;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public Type getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}

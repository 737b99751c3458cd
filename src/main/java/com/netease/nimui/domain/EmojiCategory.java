/*
 * Groups emojis under one tab of the emoji panel: a navigation icon resource id, the emoji list,
 * and a type that is NORMAL when the two-argument constructor is used.
 */
package com.netease.nimui.domain;

import java.util.List;

public class EmojiCategory {

    private int navResId;
    private NimEmoji.Type type;
    private List<NimEmoji> emojis;
    private String expressionId;

    /**
     * Delegates with NimEmoji.Type.NORMAL, so categories built this way report NORMAL from
     * getType().
     */
    public EmojiCategory(int navResId, List<NimEmoji> emojis) {
        this(navResId, emojis, NimEmoji.Type.NORMAL);
    }

    public EmojiCategory(int navResId, List<NimEmoji> emojis, NimEmoji.Type type) {
        this.navResId = navResId;
        this.emojis = emojis;
        this.type = type;
    }

    public List<NimEmoji> getEmojis() {
        return emojis;
    }

    public void setExpressionId(String id) {
        this.expressionId = id;
    }

    public int getNavResId() {
        return navResId;
    }

    public NimEmoji.Type getType() {
        return type;
    }
}

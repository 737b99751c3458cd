/*
 * Holds one emoji category for an emoji panel: its icon resource ID, the emoji list and a layout
 * type, plus an optional name. Neither constructor sets the name, so getName returns null until
 * setName is called.
 */
package com.netease.nimui.domain;

import com.meituan.robust.ChangeQuickRedirect;

import java.util.List;

/**
 * 表情分组实体类
 *
 */

public class NimEmojiGroupEntity {
    public static ChangeQuickRedirect changeQuickRedirect;
    // 表情分类名称
    private String name;
    // 表情分类图标，资源ID
    private int icon;
    // 该分类下所有表情
    private List<NimEmoji> emojiList;
    // 表情排版方式
    private NimEmoji.Type type;

    /**
     * Uses NORMAL as the layout type when the caller gives none.
     */
    public NimEmojiGroupEntity(int icon, List<NimEmoji> emojiList) {
        this(icon, emojiList, NimEmoji.Type.NORMAL);
    }

    public NimEmojiGroupEntity(int icon, List<NimEmoji> emojiList, NimEmoji.Type type) {
        this.icon = icon;
        // The list reference is stored as passed, so later changes the caller makes to that list
        // show through getEmojiList.
        this.emojiList = emojiList;
        this.type = type;
    }

    public List<NimEmoji> getEmojiList() {
        return emojiList;
    }

    public int getIcon() {

        return icon;
    }

    public String getName() {
        return name;
    }

    public NimEmoji.Type getType() {
        return type;
    }

    public void setEmojiconList(List<NimEmoji> emojiList) {
        this.emojiList = emojiList;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(NimEmoji.Type type) {
        this.type = type;
    }
}

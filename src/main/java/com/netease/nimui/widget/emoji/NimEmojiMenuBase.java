/*
 * Subclasses read the protected listener when a cell is tapped. setEmojiMenuListener replaces any
 * earlier listener, and NimEmojiMenu ignores taps while it is null.
 */
package com.netease.nimui.widget.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.netease.nimui.domain.NimEmoji;

/**
 * The emoji panel of the chat input menu, as the menu sees it: it reports the emoji picked and the
 * delete key.
 */
public abstract class NimEmojiMenuBase extends LinearLayout {
    protected EmojiMenuListener listener;

    public NimEmojiMenuBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmojiMenuListener(EmojiMenuListener listener) {
        this.listener = listener;
    }

    public interface EmojiMenuListener {
        void onEmojiSelected(NimEmoji emoji);

        void onDeleteClicked();
    }
}

/*
 * Subclass of AlbumViewVideoPlayer that narrows which controls are shown and moves the start
 * button for some screen modes. refreshControlLayout and resetControlVisibility act only when
 * currentScreen is 0. In that case they hide five of the six control slots and then pick the start
 * button image through updatePlayButtonImage. refreshControlLayout also lets screenMode set the
 * third slot's visibility and add a 48dp bottom margin to the start button, which
 * resetControlMargin sets back to zero. handleEvent clears fullscreenEnabled before each delegated
 * event, and every override first asks the Robust PatchProxy whether a hot patch replaces the
 * call, returning early if one does.
 */
package com.garlavo.liudao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garlavo.liudao.R;
import com.renvafen.utils.DensityUtil;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 专辑下视频播放
 */
public class AlbumViewVideoPlayer2 extends AlbumViewVideoPlayer {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Set by callers and read only in refreshControlLayout. 1 makes the third control slot
     * INVISIBLE and adds the start button margin, 2 makes it VISIBLE with the margin, and any
     * other value leaves it GONE with the margin unchanged.
     */
    public int screenMode;

    public AlbumViewVideoPlayer2(Context context) {
        super(context);
    }

    public AlbumViewVideoPlayer2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void refreshControlLayout() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7907, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        switch (currentScreen) {
            case 0:
                // Example: with screenMode 2 the call is (GONE, GONE, VISIBLE, GONE, GONE,
                // VISIBLE). Mode 1 uses INVISIBLE, so the third slot keeps its space in the layout
                // while hidden.
                setAllControlsVisible(View.GONE, View.GONE, screenMode == 1 ? View.INVISIBLE : (screenMode == 2 ? View.VISIBLE : View.GONE), View.GONE, View.GONE, View.VISIBLE);
                updatePlayButtonImage();
                break;
        }

        // 模式 1、2 下给播放按钮留出底部边距
        switch (screenMode) {
            case 1:
            case 2:
                // The 48dp is converted to pixels by DensityUtil.dp2px. Only the params field is
                // changed and no layout request is made here, so the margin applies on the next
                // layout pass. Params of any other type are left alone.
                ViewGroup.LayoutParams params = startButton.getLayoutParams();
                if (params instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) params).bottomMargin = DensityUtil.dp2px(48);
                }
                break;
        }
    }

    @Override
    public boolean handleEvent(String type, int state, Object... args) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{type, new Integer(state), args}, this, changeQuickRedirect, false, 7906, new Class[]{String.class, Integer.TYPE, Object[].class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Cleared on every event, so the parent handler is always entered with fullscreen
        // disabled.
        fullscreenEnabled = false;
        return super.handleEvent(type, state, args);
    }

    @Override
    public void resetControlMargin() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7908, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.resetControlMargin();

        // Runs after the parent's reset so that the zero bottom margin overrides whatever the
        // parent set. This undoes the 48dp added by refreshControlLayout.
        ViewGroup.LayoutParams params = startButton.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).bottomMargin = 0;
        }
    }

    @Override
    public void resetControlVisibility() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7909, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Unlike refreshControlLayout, the third slot is always GONE here whatever screenMode is,
        // and no margin is applied.
        switch (currentScreen) {
            case 0:
                setAllControlsVisible(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
                updatePlayButtonImage();
                break;
        }
    }

    @Override
    public void updatePlayButtonImage() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7910, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Any state outside 3 to 6 falls to the default branch; for example, state 0 shows
        // btn_video_play_light.
        switch (currentState) {
            case 3:
                startButton.setImageResource(R.drawable.jc_click_pause_selector);
                break;
            case 4:
                startButton.setImageResource(R.drawable.jc_click_play_selector);
                break;
            case 5:
                startButton.setImageResource(R.drawable.jc_click_replay_selector);
                break;
            case 6:
                startButton.setImageResource(R.drawable.jc_click_error_selector);
                break;
            default:
                startButton.setImageResource(R.drawable.btn_video_play_light);
                break;
        }
    }
}

/*
 * Title bar whose background and src image follow the current skin. init turns the styled resource
 * ids into SkinAttr objects and refreshSkin applies them. While attached, the view is registered
 * with SkinManager so that later skin changes call refreshSkin. The constructor applies a skin
 * that is already loaded, which needs init to have run first.
 */
package com.garlavo.liudao.widget.skinview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlavo.liudao.ViewIds;
import com.renvafen.skinloader.SkinManager;
import com.renvafen.skinloader.a.SkinAttr;
import com.renvafen.skinloader.a.SkinAttrFactory;
import com.renvafen.skinloader.c.Skinnable;
import com.renvafen.widget.AppTitleBar;

/**
 * 设置AppTitleBar背景和src的支持换肤的自定义控件。
 *
 */
public class SkinAppTitleBar extends AppTitleBar implements Skinnable {

    private SkinAttr backgroundSkin;
    private SkinAttr srcSkin;

    public SkinAppTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinAppTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);

        if (SkinManager.getInstance().isSkinLoaded()) {
            refreshSkin();
        }
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray t = context.obtainStyledAttributes(attrs, ViewIds.MainTabViewStyleable.AppTitleBar);

        // The background falls back to the inherited backgroundResId when the attribute is absent.
        // A value of -1 on either id means no SkinAttr is built for it.
        int backgroundId = t.getResourceId(0, backgroundResId);
        int srcId = t.getResourceId(1, -1);

        if (backgroundId != -1) {
            // The id travels with its entry and type names, both read from the app's own
            // resources.
            backgroundSkin = SkinAttrFactory.create("background", backgroundId, context.getResources().getResourceEntryName(backgroundId), context.getResources().getResourceTypeName(backgroundId));
        }

        if (srcId != -1) {
            srcSkin = SkinAttrFactory.create("src", srcId, context.getResources().getResourceEntryName(srcId), context.getResources().getResourceTypeName(srcId));
        }

        t.recycle();
    }

    @Override
    public void refreshSkin() {
        if (backgroundSkin != null) {
            backgroundSkin.apply(this);
        }

        if (srcSkin != null) {
            // The src attribute goes to the inherited srcView, not to the bar itself.
            srcSkin.apply(srcView);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with removeListener in onDetachedFromWindow, so registration spans the attached
        // period only.
        SkinManager.getInstance().addListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SkinManager.getInstance().removeListener(this);
    }

}

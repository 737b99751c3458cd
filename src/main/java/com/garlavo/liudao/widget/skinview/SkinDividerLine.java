/*
 * Divider line whose background follows the current skin. init wraps the android:background
 * resource into a SkinAttr, and refreshSkin applies it to the view. The view registers with
 * SkinManager from attach to detach so that skin changes reach refreshSkin. A skin already loaded
 * is applied in the constructor, right after init.
 */
package com.garlavo.liudao.widget.skinview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.renvafen.skinloader.SkinManager;
import com.renvafen.skinloader.a.SkinAttr;
import com.renvafen.skinloader.a.SkinAttrFactory;
import com.renvafen.skinloader.c.Skinnable;
import com.renvafen.widget.DividerLine;

/**
 * 设置背景的 DividerLine。
 *
 */
public class SkinDividerLine extends DividerLine implements Skinnable {

    private SkinAttr backgroundSkin;

    public SkinDividerLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinDividerLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);

        if (SkinManager.getInstance().isSkinLoaded()) {
            refreshSkin();
        }
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray t = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.background});
        // A value of -1 means no background resource, for example when none is set or the value is
        // a plain color literal. Then no SkinAttr is built and refreshSkin does nothing.
        int backgroundId = t.getResourceId(0, -1);

        if (backgroundId != -1) {
            backgroundSkin = SkinAttrFactory.create("background", backgroundId, context.getResources().getResourceEntryName(backgroundId), context.getResources().getResourceTypeName(backgroundId));
        }

        t.recycle();
    }

    @Override
    public void refreshSkin() {
        if (backgroundSkin != null) {
            backgroundSkin.apply(this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with removeListener in onDetachedFromWindow.
        SkinManager.getInstance().addListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SkinManager.getInstance().removeListener(this);
    }

}

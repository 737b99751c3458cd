/*
 * A LinearLayout whose background can be re-skinned. At construction it records its
 * android:background reference as a SkinAttr and applies it at once if SkinManager already has a
 * skin loaded. After that it applies it again whenever SkinManager calls refreshSkin, which
 * happens only while the view is attached, since it registers on attach and unregisters on detach.
 * Each method other than the constructors asks PatchProxy first and skips its body when the call
 * is reported as handled.
 */
package com.renvafen.skinloader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renvafen.skinloader.SkinManager;
import com.renvafen.skinloader.a.SkinAttr;
import com.renvafen.skinloader.a.SkinAttrFactory;
import com.renvafen.skinloader.c.Skinnable;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class SkinLinearLayout extends LinearLayout implements Skinnable {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Null when android:background is absent or is not a resource reference; refreshSkin then does
     * nothing.
     */
    private SkinAttr skinAttr;

    public SkinLinearLayout(Context context) {
        // With no AttributeSet, the styled-attribute lookup has only the theme to read from.
        this(context, null);
    }

    public SkinLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before refreshSkin so an already loaded skin has an attribute to apply.
        parseSkinAttrs(context, attrs);
        // 刚开始，如果切换过皮肤，则刷新
        if(SkinManager.getInstance().isSkinLoaded()) {
            refreshSkin();
        }
    }

    private void parseSkinAttrs(Context context, AttributeSet attrs) {
        if (PatchProxy.proxy(new Object[]{context, attrs}, this, changeQuickRedirect, false, 9709,
                new Class[]{Context.class, AttributeSet.class}, void.class).isSupported) {
            return;
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.background});
        // getResourceId gives -1 for a literal value such as a hex color, so only references are
        // skinned; @color/bg_main yields entry name bg_main and type name color.
        int id = ta.getResourceId(0, -1);
        if(id != -1) {
            skinAttr = SkinAttrFactory.create("background", id,
                    context.getResources().getResourceEntryName(id), context.getResources().getResourceTypeName(id));
        }

        // The TypedArray goes back to the framework here and must not be read afterwards.
        ta.recycle();
    }

    @Override
    public void refreshSkin() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9710, new Class[0], void.class).isSupported) {
            return;
        }
        if(skinAttr != null) {
            skinAttr.apply(this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9711, new Class[0], void.class).isSupported) {
            return;
        }
        super.onAttachedToWindow();
        SkinManager.getInstance().addListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9712, new Class[0], void.class).isSupported) {
            return;
        }
        super.onDetachedFromWindow();
        SkinManager.getInstance().removeListener(this);
    }
}

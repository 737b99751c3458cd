/*
 * Supplies LayoutInflater with skin-aware replacements for common view tags while layouts are
 * inflated. The parent-aware onCreateView hands each tag to createView. createView maps a fixed
 * set of tag names to skin widget classes and asks the injected ViewFactory about any other name.
 * It returns null when neither produces a view, so the inflater builds the view itself.
 */
package com.renvafen.skinloader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.renvafen.skinloader.view.SkinView;
import com.renvafen.skinloader.view.ViewFactory;
import com.renvafen.skinloader.widget.SkinButton;
import com.renvafen.skinloader.widget.SkinCoordinatorLayout;
import com.renvafen.skinloader.widget.SkinFrameLayout;
import com.renvafen.skinloader.widget.SkinImageView;
import com.renvafen.skinloader.widget.SkinLinearLayout;
import com.renvafen.skinloader.widget.SkinRelativeLayout;
import com.renvafen.skinloader.widget.SkinTextView;
import com.renvafen.utils.LogHelper;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class SkinLayoutFactory implements LayoutInflater.Factory2 {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Fallback for tag names that the switch in createView does not match; it may be null, in
     * which case unmatched tags yield null.
     */
    private ViewFactory viewFactory;

    public SkinLayoutFactory(ViewFactory viewFactory){
        this.viewFactory = viewFactory;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Returning null lets LayoutInflater create the view by its own path for calls through
        // this older overload.
        return null;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // When PatchProxy reports the call as supported, its result replaces the method body;
        // otherwise normal creation continues.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{parent, name, context, attrs}, this, changeQuickRedirect, false, 9645, new Class[]{View.class, String.class, Context.class, AttributeSet.class}, View.class);
        if (result.isSupported) {
            return (View) result.result;
        }
        return createView(context, name, attrs);
    }

    private View createView(Context context, String name, AttributeSet attrs) {
        // 优先使用自定义的
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, name, attrs}, this, changeQuickRedirect, false, 9646, new Class[]{Context.class, String.class, AttributeSet.class}, View.class);
        if (result.isSupported) {
            return (View) result.result;
        }
        LogHelper.info("createView名称>>>>>>>>>>"+name);
        View skinView = null;
        // Tags are matched by exact text, so "TextView" becomes a SkinTextView, while a fully
        // qualified "android.widget.TextView" matches no case and falls through to the
        // ViewFactory.
        switch (name) {
            case "View":
                skinView = new SkinView(context, attrs);
                break;
            case "TextView":
                skinView = new SkinTextView(context, attrs);
                break;
            case "ImageView":
                skinView = new SkinImageView(context, attrs);
                break;
            case "Button":
                skinView = new SkinButton(context, attrs);
                break;
            case "LinearLayout":
                skinView = new SkinLinearLayout(context, attrs);
                break;
            case "FrameLayout":
                skinView = new SkinFrameLayout(context, attrs);
                break;
            case "RelativeLayout":
                skinView = new SkinRelativeLayout(context, attrs);
                break;
            // Only the support-library qualified name is recognized here; any other
            // CoordinatorLayout class name goes to the fallback.
            case "android.support.design.widget.CoordinatorLayout":
                skinView = new SkinCoordinatorLayout(context, attrs);
                break;
            default:
                break;
        }
        // The ViewFactory is consulted only when no built-in case matched, so built-in skin
        // widgets always take priority.
        if (skinView == null && viewFactory != null) {
            skinView = viewFactory.createView(context, name, attrs);
        }
        // Null here means neither source handled the tag, so LayoutInflater creates a plain view
        // instead.
        return skinView;
    }
}

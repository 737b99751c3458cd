/*
 * Truncates text to the view's maximum line count, ends it with an ellipsis and a suffix read from
 * XML, and colors the last two characters of the result. Line breaks are measured with a
 * StaticLayout that uses the view's paint and line spacing. That layout's width is computed once
 * from the screen width minus horizontal padding, not from the view's measured width. The
 * truncation happens only in setContent; calling setText directly bypasses it.
 */
package com.garlavo.liudao.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlavo.liudao.ViewIds;
import com.renvafen.utils.ScreenUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class MoreTextView extends TextView {
    public static ChangeQuickRedirect changeQuickRedirect;
    private String suffix;
    /**
     * Screen width minus left and right padding as read at construction; later padding changes do
     * not update it.
     */
    private int layoutWidth;
    private TextPaint paint;

    public MoreTextView(Context context) {
        this(context, null);
    }

    public MoreTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        if (PatchProxy.proxy(new Object[]{context, attrs}, this, changeQuickRedirect, false, 8182, new Class[]{Context.class, AttributeSet.class}, Void.TYPE).isSupported) {
            return;
        }
        this.paint = getPaint();
        this.layoutWidth = (ScreenUtils.getScreenWidth(context) - getPaddingLeft()) - getPaddingRight();
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        if (PatchProxy.proxy(new Object[]{context, attrs}, this, changeQuickRedirect, false, 8183, new Class[]{Context.class, AttributeSet.class}, Void.TYPE).isSupported) {
            return;
        }
        TypedArray moreTextAttrs = context.obtainStyledAttributes(attrs, ViewIds.MainTabViewStyleable.MoreTextView);
        this.suffix = moreTextAttrs.getString(0);
        moreTextAttrs.recycle();
    }

    public void setContent(@NonNull String content) {
        if (PatchProxy.proxy(new Object[]{content}, this, changeQuickRedirect, false, 8184, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        Layout layout = buildLayout(content);
        int maxLines = getMaxLines();
        // Text that fits within maxLines is set unchanged, with no ellipsis or suffix.
        if (maxLines >= layout.getLineCount()) {
            setText(content);
            return;
        }
        String temp2 = content.substring(0, layout.getLineEnd(maxLines - 1));
        // Trim characters until the text plus ellipsis and suffix fits in maxLines
        Layout tempLayout = buildLayout(temp2 + "…" + this.suffix);
        // Each pass removes one trailing character and re-measures, so the work grows with how
        // many characters the ellipsis and suffix displace. The loop ends early once the kept text
        // is empty.
        while (tempLayout.getLineCount() > maxLines) {
            int lastIndex = temp2.length() - 1;
            if (lastIndex == -1) {
                break;
            }
            temp2 = temp2.substring(0, lastIndex);
            tempLayout = buildLayout(temp2 + "…" + this.suffix);
        }
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(-11891232);
        SpannableString spannableString = new SpannableString(temp2 + "…" + this.suffix);
        int length = spannableString.length();
        // Colors only the last two characters, which are the tail of the suffix when it has two or
        // more. 34 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE.
        spannableString.setSpan(colorSpan, length - 2, length, 34);
        setText(spannableString);
    }

    private Layout buildLayout(@NonNull String content) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{content}, this, changeQuickRedirect, false, 8185, new Class[]{String.class}, Layout.class);
        // Measures without font padding (includepad false), using the view's own line spacing
        // multiplier and extra.
        return result.isSupported ? (Layout) result.result : new StaticLayout(content, this.paint, this.layoutWidth, Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), false);
    }
}

/*
 * Binds a list of NimEmoji items to grid cells, each an inflated row holding one ImageView named
 * iv_expression. The emoji type given at construction picks the row layout for every cell. getView
 * reuses a recycled view when one is offered and then picks the image in a fixed order: the delete
 * icon for the delete marker text, then a drawable resource when the code is nonzero, and
 * otherwise a picture loaded by name through UiUtils.
 */
package com.netease.nimui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.renvafen.utils.UiUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.netease.nimui.R;
import com.netease.nimui.domain.NimEmoji;

import java.util.List;

/**
 * Emoji GridView适配器
 */
public class EmojiGridAdapter extends ArrayAdapter<NimEmoji> {
    /**
     * PatchProxy.proxy checks this Robust hook; when the returned result reports isSupported, that
     * result replaces the method body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Set only in the constructor, so every cell uses one layout and a recycled view matches a
     * newly inflated one.
     */
    private NimEmoji.Type emojiType;
    private Context context;

    public EmojiGridAdapter(Context context, int id, List<NimEmoji> emojiList, NimEmoji.Type emojiType) {
        super(context, id, emojiList);
        this.context = context;
        this.emojiType = emojiType;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(position), convertView, parent}, this, changeQuickRedirect, false, 12935, new Class[]{Integer.TYPE, View.class, ViewGroup.class}, View.class);
        if (proxyResult.isSupported) {
            return (View) proxyResult.result;
        }
        if (convertView == null) {
            if (emojiType == NimEmoji.Type.BIG_EXPRESSION) {
                convertView = View.inflate(context, R.layout.nim_row_big_expression, null);
            } else {
                convertView = View.inflate(context, R.layout.nim_row_expression, null);
            }
        }
        ImageView expressionView = (ImageView) convertView.findViewById(R.id.iv_expression);
        NimEmoji expression = getItem(position);
        // A null item is replaced by a fresh NimEmoji so the getters below are not called on null.
        if (expression == null) {
            expression = new NimEmoji();
        }
        if ("nim_delete_expression".equals(expression.getText())) {
            expressionView.setImageResource(R.drawable.nim_delete_expression);
        } else {
            // A nonzero code is used directly as a drawable resource id, and the name is tried
            // only when the code is 0; if neither applies, the view keeps whatever image a
            // recycled cell already showed.
            if (expression.getCode() != 0) {
                expressionView.setImageResource(expression.getCode());
            } else if (expression.getName() != null) {
                UiUtils.loadImageWithPlaceholder(context, expressionView, expression.getName(), -1);
            }
        }
        return convertView;
    }
}

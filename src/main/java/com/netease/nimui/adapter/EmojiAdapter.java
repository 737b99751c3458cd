/*
 * Renders each NimEmoji as one image in a cell. The adapter's fixed type chooses between the
 * big-expression layout and the regular item layout when a cell is inflated. The item's own fields
 * then choose the image source, trying the delete sentinel, a local drawable code and an image
 * address in that order.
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
import com.netease.nimui.ResourceIds;
import com.netease.nimui.domain.NimEmoji;

import java.util.List;

/**
 * Emoji item 列表适配器（支持小黄脸和大表情）
 */

public class EmojiAdapter extends ArrayAdapter<NimEmoji> {

    public static ChangeQuickRedirect changeQuickRedirect;
    private Context context;
    /**
     * Fixed for the adapter's life, so every recycled convertView already has the layout matching
     * this type.
     */
    private NimEmoji.Type type;

    public EmojiAdapter(Context context, int textViewResourceId,
                        List<NimEmoji> objects, NimEmoji.Type type) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.type = type;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(position), convertView, parent}, this, changeQuickRedirect, false, 10390, new Class[]{Integer.TYPE, View.class, ViewGroup.class}, View.class);
        if (result.isSupported) {
            return (View) result.result;
        }
        if (convertView == null) {
            if (type == NimEmoji.Type.BIG_EXPRESSION) {
                convertView = View.inflate(this.context, ResourceIds.LayoutIds.nim_item_big_expression, null);
            } else {
                convertView = View.inflate(this.context, ResourceIds.LayoutIds.nim_item_expression, null);
            }
        }
        ImageView imageView = convertView.findViewById(ResourceIds.ViewIds.iv_expression);
        NimEmoji item = getItem(position);
        // A null item is swapped for a new NimEmoji so the field checks below need no null guard
        // on the item.
        if (item == null) {
            item = new NimEmoji();
        }
        // 删除按钮
        if ("nim_delete_expression".equals(item.getText())) {
            imageView.setImageResource(ResourceIds.DrawableIds.nim_delete_expression);
            // 加载本地资源表情
        } else if (item.getCode() != 0) {
            imageView.setImageResource(item.getCode());
            // 通过图片地址加载表情
        } else if (item.getName() != null) {
            // Reached only when the item is neither the delete button nor carries a nonzero local
            // resource code; the name is used as an image address and loaded through UiUtils.
            UiUtils.loadImageWithPlaceholder(context, imageView, item.getName(), -1);
        }
        return convertView;
    }

}

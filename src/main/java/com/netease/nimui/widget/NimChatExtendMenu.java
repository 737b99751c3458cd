/*
 * A grid of menu entries, each with a label, an image resource, an id and an optional click
 * listener. registerMenuItem appends entries to a list, and the public no-argument init() then
 * wraps that same list in an adapter, so entries registered before init() appear in registration
 * order. The column count comes from a styled attribute and defaults to 4. Columns stretch to fill
 * the row, with 24dp of vertical spacing.
 */
package com.netease.nimui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvafen.utils.DimenUtil;
import com.netease.nimui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩展菜单项，默认一行4列
 */
public class NimChatExtendMenu extends GridView {
    /**
     * Kept so registerMenuItem can resolve string resources and init() can build the adapter.
     */
    protected Context context;

    /**
     * menu item list
     */
    private List<ChatMenuItemModel> itemModels = new ArrayList<ChatMenuItemModel>();

    public NimChatExtendMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The shorter constructors chain here with null attrs and defStyle 0, so every path reads
        // the styled attributes.
        init(context, attrs);
    }

    public NimChatExtendMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NimChatExtendMenu(Context context) {
        this(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // With null attrs the returned array still answers lookups, so the getInt below falls back
        // to 4 columns.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NimChatExtendMenu);

        int numColumns = typedArray.getInt(R.styleable.NimChatExtendMenu_numColumns, 4);
        // The array is released right after its one value is read; it must not be used past this
        // point.
        typedArray.recycle();

        setNumColumns(numColumns);
        // Columns widen to share the full row width instead of keeping a fixed width.
        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER_VERTICAL);

        setVerticalSpacing(DimenUtil.dp2px(context, 24));
    }

    /**
     * This is distinct from the private init(Context, AttributeSet). Each call builds a fresh
     * adapter over itemModels, so it should run after the items are registered.
     */
    public void init() {
        setAdapter(new ItemAdapter(context, itemModels));
    }

    public void registerMenuItem(int nameRes, int imgRes, int itemId, NimChatExtendMenuItemClickListener listener) {
        // Resolves the label through the stored context, then delegates to the String overload.
        registerMenuItem(context.getString(nameRes), imgRes, itemId, listener);
    }

    /**
     * The entry is appended, so its grid position equals its registration order. Duplicate ids are
     * kept as separate entries, and each one reports the same id on click.
     */
    public void registerMenuItem(String name, int imgRes, int itemId, NimChatExtendMenuItemClickListener listener) {
        ChatMenuItemModel item = new ChatMenuItemModel();
        item.name = name;
        item.image = imgRes;
        item.id = itemId;
        item.clickListener = listener;
        itemModels.add(item);
    }

    private class ItemAdapter extends ArrayAdapter<ChatMenuItemModel> {

        private Context context;
        private List<ChatMenuItemModel> mData;

        public ItemAdapter(Context context, List<ChatMenuItemModel> data) {
            super(context, R.layout.nim_chat_menu_item, data);
            this.context = context;
            this.mData = data;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder tag;
            // The row is inflated and its holder attached only when there is no recycled view. The
            // holder is then read back from the tag in both cases.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.nim_chat_menu_item, parent, false);
                tag = new ViewHolder(convertView);
                convertView.setTag(tag);
            }
            tag = (ViewHolder) convertView.getTag();

            final ChatMenuItemModel menuItem = mData.get(position);
            tag.ivChatItem.setImageResource(menuItem.image);
            tag.tvChatItem.setText(menuItem.name);
            // The listener is set again on every bind because a recycled row may last have shown
            // another item. It captures this position's menuItem, and a null clickListener makes
            // the click do nothing.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (menuItem.clickListener != null) {
                        menuItem.clickListener.onClick(menuItem.id, v);
                    }
                }
            });

            return convertView;
        }
    }

    private class ChatMenuItemModel {
        String name;
        int image;
        int id;
        NimChatExtendMenuItemClickListener clickListener;
    }

    /**
     * Caches the two child lookups so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        ImageView ivChatItem;
        TextView tvChatItem;

        public ViewHolder(View view) {
            ivChatItem = (ImageView) view.findViewById(R.id.iv_chat_menu_img);
            tvChatItem = (TextView) view.findViewById(R.id.tv_chat_menu_name);
        }
    }

    /**
     * 点击列表项监听
     */
    public interface NimChatExtendMenuItemClickListener {
        void onClick(int itemId, View view);
    }

}

/*
 * A GridView menu that stores title, icon and id entries and shows each one as a cell built from
 * the nim_item_more_menu layout. Callers add entries with either addItem overload, which appends
 * to the items list. They then call setMenuItemClickListener, which wraps that same list in a
 * MenuAdapter and installs it. The adapter binds the icon and title for each position, sets
 * vertical padding by position, and reports a click as the entry's itemId. Every public method
 * first asks PatchProxy whether it handles the call, and returns early if isSupported is true.
 */
package com.netease.nimui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvafen.utils.DimenUtil;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.netease.nimui.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public class NimChatMoreMenu extends GridView {
    public static ChangeQuickRedirect changeQuickRedirect;
    private Context context;
    /**
     * Entries in insertion order. The adapter receives this list itself, so grid positions follow
     * the order of the addItem calls.
     */
    private List<MenuItem> items = new ArrayList<>();

    public NimChatMoreMenu(Context context) {
        this(context, null);
    }

    public NimChatMoreMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NimChatMoreMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Looks up the string resource through the context stored by the constructor and then
     * delegates to the String overload, so both overloads build entries the same way.
     */
    public void addItem(int titleRes, int iconSelector, int itemId) {
        if (PatchProxy.proxy(new Object[]{new Integer(titleRes), new Integer(iconSelector), new Integer(itemId)}, this, changeQuickRedirect, false, 10549, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        addItem(context.getString(titleRes), iconSelector, itemId);
    }

    /**
     * There is no duplicate check, so two calls with the same itemId make two cells that report
     * the same id when clicked.
     */
    public void addItem(String title, int iconSelector, int itemId) {
        if (PatchProxy.proxy(new Object[]{title, new Integer(iconSelector), new Integer(itemId)}, this, changeQuickRedirect, false, 10548, new Class[]{String.class, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        MenuItem item = new MenuItem();
        item.title = title;
        item.iconRes = iconSelector;
        item.itemId = itemId;
        items.add(item);
    }

    /**
     * This is the only place the adapter is set, so the grid stays empty until this is called. A
     * null listener still installs the adapter, and clicks are then dropped by the null check in
     * onClick.
     */
    public void setMenuItemClickListener(MenuItemClickListener listener) {
        if (!PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, 10547, new Class[]{MenuItemClickListener.class}, Void.TYPE).isSupported) {
            setAdapter(new MenuAdapter(context, items, listener));
        }
    }


    /**
     * Binds MenuItem entries to recycled cell views, reading each entry from the list it was
     * given.
     */
    private static class MenuAdapter extends ArrayAdapter<MenuItem> {
        public static ChangeQuickRedirect changeQuickRedirect;
        private Context context;
        private int padding;
        private List<MenuItem> items;
        private MenuItemClickListener listener;

        MenuAdapter(Context context, List<MenuItem> items, MenuItemClickListener listener) {
            // Resource id 0 is passed up because getView always inflates its own layout and never
            // uses ArrayAdapter's default view.
            super(context, 0, items);
            this.context = context;
            this.items = items;
            this.listener = listener;
            // Computed once from 16.0F through DimenUtil.dp2px and reused for every cell.
            padding = DimenUtil.dp2px(context, 16.0F);
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(position), convertView, parent}, this, changeQuickRedirect, false, 10550, new Class[]{Integer.TYPE, View.class, ViewGroup.class}, View.class);
            if (result.isSupported) {
                return (View) result.result;
            }
            // A view is inflated only when there is none to recycle. Its holder is kept as the tag
            // so later binds skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.nim_item_more_menu, parent, false);
                convertView.setTag(new MenuItemViewHolder(convertView));
            }
            MenuItemViewHolder holder = (MenuItemViewHolder) convertView.getTag();
            // 补充布局
            if (items.size() > 4) {
                if (position < 4) {
                    convertView.setPadding(0, padding, 0, 0);
                } else {
                    convertView.setPadding(0, 0, 0, padding);
                }
            } else {
                convertView.setPadding(0, padding, 0, padding);
            }
            final MenuItem item = items.get(position);
            holder.iconView.setImageResource(item.iconRes);
            holder.nameView.setText(item.title);
            // A fresh listener is attached on each bind so the captured item always matches this
            // position, even when the view is recycled.
            convertView.setOnClickListener(new View.OnClickListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onClick(View v) {
                    if (!PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 10551, new Class[]{View.class}, Void.TYPE).isSupported && MenuAdapter.this.listener != null) {
                        MenuAdapter.this.listener.onMenuItemClick(item.itemId, v);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Receives the itemId given to addItem and the clicked cell view.
     */
    public interface MenuItemClickListener {
        void onMenuItemClick(int i, View view);
    }

    /**
     * Caches one cell's icon and name views. It is created once per inflated view and stored in
     * that view's tag.
     */
    private static class MenuItemViewHolder {
        ImageView iconView;
        TextView nameView;

        public MenuItemViewHolder(View root) {
            this.iconView = (ImageView) root.findViewById(ResourceIds.ViewIds.iv_chat_menu_img);
            this.nameView = (TextView) root.findViewById(ResourceIds.ViewIds.tv_chat_menu_name);
        }
    }

    private static class MenuItem {
        public int iconRes;
        public int itemId;
        public String title;
    }
}

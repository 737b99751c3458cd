/*
 * setCategories cuts each category's emojis into pages, builds one GridView with an EmojiAdapter
 * per page, and hands every page, in category order, to a single ViewPager. A tap on a cell goes
 * to the listener kept in NimEmojiMenuBase: the appended delete cell calls onDeleteClicked, and
 * any other cell calls onEmojiSelected with the emoji that cell shows. Each call to setCategories
 * builds a new adapter, which replaces all earlier pages.
 */
package com.netease.nimui.widget.emoji;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.netease.nimui.adapter.EmojiAdapter;
import com.netease.nimui.adapter.ViewListPagerAdapter;
import com.netease.nimui.domain.EmojiCategory;
import com.netease.nimui.domain.NimEmoji;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji panel: pages of emoji grids, one run of pages per category. Each page of small emojis
 * ends with the delete key.
 */
public class NimEmojiMenu extends NimEmojiMenuBase {
    /**
     * This marks the delete cell, and clicks are matched by text alone, so an emoji whose text
     * equalled this string would also count as delete.
     */
    private static final String DELETE_KEY = "nim_delete_expression";
    private static final int COLUMNS = 7;
    private static final int BIG_COLUMNS = 4;
    private static final int ROWS = 3;
    private static final int BIG_ROWS = 2;

    private final ViewPager pager;

    public NimEmojiMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCategories(List<EmojiCategory> categories) {
        List<View> pages = new ArrayList<>();
        for (EmojiCategory category : categories) {
            boolean big = category.getType() == NimEmoji.Type.BIG_EXPRESSION;
            int columns = big ? BIG_COLUMNS : COLUMNS;
            // A small page holds 7 * 3 - 1 = 20 emojis, and the delete key fills the 21st cell. A
            // big page holds 4 * 2 = 8 emojis and gets no delete key. With 45 small emojis this
            // gives pages of 20, 20 and 5, each plus delete.
            int perPage = big ? columns * BIG_ROWS : columns * ROWS - 1;
            List<NimEmoji> emojis = category.getEmojis();
            // An empty category adds no page, and so no delete key either.
            for (int start = 0; start < emojis.size(); start += perPage) {
                // The page is copied out of subList, so appending the delete cell leaves the
                // category's own list untouched.
                List<NimEmoji> page = new ArrayList<>(emojis.subList(start, Math.min(start + perPage, emojis.size())));
                if (!big) {
                    NimEmoji delete = new NimEmoji();
                    delete.setText(DELETE_KEY);
                    page.add(delete);
                }
                // The category type is passed on so that EmojiAdapter knows which kind of page it
                // fills.
                pages.add(createPage(page, columns, category.getType()));
            }
        }
        pager.setAdapter(new ViewListPagerAdapter(pages));
    }

    private View createPage(final List<NimEmoji> emojis, int columns, NimEmoji.Type type) {
        GridView grid = new GridView(getContext());
        grid.setNumColumns(columns);
        grid.setAdapter(new EmojiAdapter(getContext(), 0, emojis, type));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is read at tap time, so one set after the pages were built still
                // gets clicks; while it is null, taps are dropped.
                if (listener == null) {
                    return;
                }
                NimEmoji emoji = emojis.get(position);
                if (DELETE_KEY.equals(emoji.getText())) {
                    listener.onDeleteClicked();
                } else {
                    listener.onEmojiSelected(emoji);
                }
            }
        });
        return grid;
    }
}

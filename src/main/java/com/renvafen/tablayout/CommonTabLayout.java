/*
 * Builds a horizontal row of equal-width tabs, each a FrameLayout holding a centred title and a
 * hidden badge in its top-end corner. titleViews and msgViews stay index-aligned with tab
 * positions. setTabData rebuilds everything and clamps currentTab. Every change of the current tab
 * goes through setCurrentTab, which restyles through updateTabStyles, so a subclass can hook
 * either method. Taps go through onTabClick, which chooses between select and reselect before
 * calling the listener.
 */
package com.renvafen.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvafen.tablayout.listener.TabSelectListener;
import com.renvafen.tablayout.widget.MsgView;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of text tabs set by setTabData; the current tab is bold and dark. Tapping a tab makes it
 * current and calls the listener's onTabSelect, or onTabReselect for the current one. Each tab
 * has a MsgView badge for an unread count (showMsg/hideMsg).
 */
public class CommonTabLayout extends LinearLayout {
    protected static final int COLOR_SELECTED = Color.parseColor("#333333");
    protected static final int COLOR_NORMAL = Color.parseColor("#999999");

    /**
     * Index i in this list and in msgViews belongs to tab i; only setTabData clears and refills
     * them.
     */
    protected final List<TextView> titleViews = new ArrayList<>();
    protected final List<MsgView> msgViews = new ArrayList<>();
    /**
     * Not range-checked by setCurrentTab, so a value outside 0 to tab count minus 1 leaves every
     * tab styled as unselected.
     */
    protected int currentTab = 0;
    protected TabSelectListener listener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Horizontal, so the tabs' weights split the width.
        setOrientation(HORIZONTAL);
    }

    public void setTabData(String[] titles) {
        // The views and both lists are cleared together so no old tab survives and indexes stay
        // matched; a null titles array throws at titles.length, after this clearing.
        removeAllViews();
        titleViews.clear();
        msgViews.clear();
        for (int i = 0; i < titles.length; i++) {
            addTab(i, titles[i]);
        }
        // Example: with tab 4 current and 3 new titles, currentTab falls back to 0; an empty array
        // leaves no tabs and currentTab 0.
        if (currentTab >= titles.length) {
            currentTab = 0;
        }
        // The new TextViews start with default styling until this runs.
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        FrameLayout tab = new FrameLayout(getContext());
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.addView(titleView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        MsgView msgView = new MsgView(getContext());
        msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        msgView.setTextColor(Color.WHITE);
        msgView.setGravity(Gravity.CENTER);
        msgView.setBackgroundColor(Color.parseColor("#E32E2B"));
        msgView.setVisibility(GONE);
        tab.addView(msgView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index fixed when this tab was added, not a later lookup.
                onTabClick(position);
            }
        });
        // Width 0 with weight 1 shares the row equally; e.g. 4 tabs on a 1080 px row get 270 px
        // each.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        titleViews.add(titleView);
        msgViews.add(msgView);
    }

    protected void onTabClick(int position) {
        // A reselect changes no style. A select sets the tab before calling the listener, so
        // getCurrentTab() already returns position inside onTabSelect.
        if (position == currentTab) {
            if (listener != null) {
                listener.onTabReselect(position);
            }
        } else {
            setCurrentTab(position);
            if (listener != null) {
                listener.onTabSelect(position);
            }
        }
    }

    protected void updateTabStyles() {
        for (int i = 0; i < titleViews.size(); i++) {
            TextView titleView = titleViews.get(i);
            // Example: with currentTab 1 and three tabs, tab 1 is bold in the selected colour and
            // tabs 0 and 2 are plain in the normal colour.
            boolean selected = i == currentTab;
            titleView.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            titleView.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    public void setOnTabSelectListener(TabSelectListener listener) {
        this.listener = listener;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        // No listener is called here, so changing the tab from code never calls onTabSelect.
        this.currentTab = currentTab;
        updateTabStyles();
    }

    public int getTabCount() {
        return titleViews.size();
    }

    /**
     * Restyles the tabs with position as the current one.
     */
    public void updateTab(int position) {
        setCurrentTab(position);
    }

    /**
     * Shows count on the tab's badge; a count of 0 or less hides it.
     */
    public void showMsg(int position, int count) {
        // Out-of-range positions are ignored, including every position before setTabData has run.
        if (position < 0 || position >= msgViews.size()) {
            return;
        }
        MsgView msgView = msgViews.get(position);
        if (count <= 0) {
            msgView.setVisibility(GONE);
        } else {
            // Example: 7 shows "7", while 150 shows "99+".
            msgView.setText(count > 99 ? "99+" : String.valueOf(count));
            msgView.setVisibility(VISIBLE);
        }
    }

    /**
     * Same as showMsg; hideMsg below is showMsg with a count of 0.
     */
    public void setMsgCount(int position, int count) {
        showMsg(position, count);
    }

    public void hideMsg(int position) {
        showMsg(position, 0);
    }
}

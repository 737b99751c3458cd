/*
 * Keeps the tabs and a ViewPager in step both ways. The page listener added in setViewPager calls
 * setCurrentTab, and the overridden setCurrentTab turns the pager only when it is elsewhere, so
 * each change settles after one round. setTabs takes the titles from the adapter's page titles,
 * and updateTabStyles adds the larger scale on top of the base colour and weight.
 */
package com.renvafen.tablayout;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * {@link CommonTabLayout} bound to a ViewPager: the tabs are the pager's page titles, a tab tap
 * turns the pager and a page turn moves the current tab. The current tab's title is drawn larger.
 */
public class ScaleTabLayout extends CommonTabLayout {
    private static final float SCALE_SELECTED = 1.2f;
    private ViewPager viewPager;

    public ScaleTabLayout(Context context) {
        this(context, null);
    }

    public ScaleTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentTab(position);
            }
        });
        // Written straight to the field because the tabs are not built yet; setTabs then rebuilds
        // and styles them with the pager's page current.
        currentTab = viewPager.getCurrentItem();
        setTabs();
    }

    /**
     * Rebuilds the tabs from the bound pager's adapter.
     */
    public void setTabs() {
        // With no pager or no adapter, the existing tabs are left untouched.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        // Titles are read once here, so later adapter changes show only after setTabs runs again.
        String[] titles = new String[adapter.getCount()];
        for (int i = 0; i < titles.length; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null page title becomes empty text.
            titles[i] = title == null ? "" : title.toString();
        }
        setTabData(titles);
    }

    @Override
    public void setCurrentTab(int currentTab) {
        super.setCurrentTab(currentTab);
        // Example: tapping tab 2 turns the pager to 2, its onPageSelected(2) calls back here, and
        // since the pager is already on 2 it stops there.
        if (viewPager != null && viewPager.getCurrentItem() != currentTab) {
            viewPager.setCurrentItem(currentTab);
        }
    }

    @Override
    protected void updateTabStyles() {
        super.updateTabStyles();
        for (int i = 0; i < titleViews.size(); i++) {
            TextView titleView = titleViews.get(i);
            // Every tab gets a scale, so the previously current tab returns to 1.
            float scale = i == currentTab ? SCALE_SELECTED : 1f;
            titleView.setScaleX(scale);
            titleView.setScaleY(scale);
        }
    }
}

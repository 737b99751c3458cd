/*
 * Draws a vertical strip of 27 labels, A to Z then #, and scrolls an attached RecyclerView to the
 * section under the finger. onTouchEvent sends each down or move to setHeaderTextAndScroll. That
 * method maps the touch Y to a label through getSectionIndex, finds the label among the adapter's
 * SectionIndexer sections and smooth-scrolls to the position the indexer gives for it.
 * currentSection is shared by touch handling, setSectionHeader and onDraw, which draws the
 * matching label in white on a filled circle. setRecyclerView must be called before the first
 * touch, and its adapter must implement SectionIndexer.
 */
package com.garlavo.liudao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SectionIndexer;

import com.renvafen.utils.DimenUtil;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 字母快速导航侧边栏
 */

public class RecyclerViewSidebar extends View {
    /**
     * Passed to each PatchProxy.proxy call below; when a call reports isSupported, the method
     * returns at once, with the proxied result where it returns one, and skips its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private Paint textPaint, circlePaint;
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Its length sets the default height, the drawing loop and the upper clamp in getSectionIndex.
     */
    private String[] sideLetters;
    /**
     * Row height in px; row i has its text baseline at (i + 1) * itemHeight, and touches are
     * mapped back by dividing Y by it.
     */
    private float itemHeight;
    /**
     * Label drawn highlighted; compared with equals, so null or a string not in sideLetters
     * highlights nothing.
     */
    private String currentSection;
    /**
     * Taken from the adapter on the first touch and reused afterwards, so setting another adapter
     * later keeps the old indexer.
     */
    private SectionIndexer sectionIndexer = null;

    public RecyclerViewSidebar(Context context) {
        this(context, null);
    }

    public RecyclerViewSidebar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewSidebar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (PatchProxy.proxy(new Object[]{new Integer(widthMeasureSpec), new Integer(heightMeasureSpec)}, this,
                changeQuickRedirect, false, 8249, new Class[]{int.class, int.class}, void.class).isSupported) {
            return;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        int defaultWidth = DimenUtil.dp2px(context, 50.0F);
// 固定Item高度 16，然后转化成px
        int defaultHeight = DimenUtil.dp2px(context, 16.0F) * sideLetters.length;

        int realWidth;
        int realHeight;


        // Only AT_MOST is treated as wrap content; when neither side is AT_MOST the method returns
        // and the size set by super.onMeasure stays.
        int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthMeasureSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightMeasureSize = MeasureSpec.getSize(heightMeasureSpec);

        //如果都是MeasureSpec.AT_MOST
        //需要我们自己来定义控件的大小
        //MeasureSpec.AT_MOST是测量模式
        //对应于WRAP_CONTENT属性，子View的尺寸是没有限制的，但是不能大于它的父容器
        if (widthMeasureMode == MeasureSpec.AT_MOST
                && heightMeasureMode == MeasureSpec.AT_MOST) {

            realWidth = defaultWidth;
            realHeight = defaultHeight;

        } else if (widthMeasureMode == MeasureSpec.AT_MOST) {

            //如果宽是自适应的话，让宽度是我们预定义的宽，其他就是父容器的高
            realWidth = defaultWidth;
            realHeight = heightMeasureSize;

        } else if (heightMeasureMode == MeasureSpec.AT_MOST) {

            // Width comes straight from the spec size while height falls back to the full 27-row
            // default.
            realWidth = widthMeasureSize;
            //如果高是自适应的话，让高度是我们预定义的高，其他就是父容器的宽
            realHeight = defaultHeight;
        } else {

            //都是指定值
            return;
        }

        //根据我们测量的值来设置view的宽高
        setMeasuredDimension(realWidth, realHeight);

    }


    @Override
    public void onDraw(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 8250, new Class[]{Canvas.class},
                void.class).isSupported) {
            return;
        }
        super.onDraw(canvas);

        // Labels are centre-aligned by textPaint, so each is drawn and circled around this
        // horizontal midpoint.
        float X = getWidth() / 2;

        for (int i = sideLetters.length - 1; i > -1; i--) {

            if (sideLetters[i].equals(currentSection)) {

                // textPaint is shared by all rows, so the colour must be set on both branches or
                // one highlight would turn every later label white.
                textPaint.setColor(0xffffffff);

                // The centre sits a third of the text size above the baseline and the radius is
                // half a row; with itemHeight 32px and text size 18px, row 0 gets a circle at y 26
                // with radius 16.
                canvas.drawCircle(X, (i + 1) * itemHeight - (textPaint.getTextSize()) / 3, itemHeight / 2, circlePaint);
            } else {

                textPaint.setColor(0xff666666);
            }
            canvas.drawText(sideLetters[i], X, (i + 1) * itemHeight, textPaint);
        }

    }



    /**
     * 设置SIDEBAR的滚动标签
     */
    private void setHeaderTextAndScroll(MotionEvent event) {
        if (PatchProxy.proxy(new Object[]{event}, this, changeQuickRedirect, false, 8251,
                new Class[]{MotionEvent.class}, void.class).isSupported) {
            return;
        }
        // Checked before reading the touch, so a missing RecyclerView throws on the first down
        // event.
        if (recyclerView == null) {

            throw new RuntimeException("you not set RecyclerView");
        }

        // getSectionIndex clamps, so a touch above or below the strip still picks A or #.
        String section = sideLetters[getSectionIndex(event.getY())];

        final RecyclerView.Adapter adapter = recyclerView.getAdapter();

        if (sectionIndexer == null) {

            if (adapter instanceof SectionIndexer) {

                sectionIndexer = (SectionIndexer) adapter;

            } else {

                throw new RuntimeException("adapter does not implement SectionIndexer interface");

            }
        }

        try {

            // A non-String[] sections array or a null entry throws here and is only printed by the
            // catch, with no scroll and no change to currentSection, though invalidate below still
            // runs.
            String[] sections = (String[]) sectionIndexer.getSections();

            // Searches from the end, so with duplicate section names the last one wins; a label
            // with no matching section leaves the list where it is.
            for (int i = sections.length - 1; i > -1; i--) {

                if (sections[i].equals(section)) {

                    recyclerView.smoothScrollToPosition(sectionIndexer.getPositionForSection(i));

                    // Updated only on a match, so touching a letter the adapter lacks keeps the
                    // previous highlight.
                    currentSection = section;
                    break;
                }

            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        invalidate();

    }

    /**
     * 根据触摸点计算字母位置
     *
     * @param Y 表示当前触摸点的Y坐标
     * @return 返回当前触摸点处于SideBar的字母位置
     */
    private int getSectionIndex(float Y) {

        // Truncates toward zero: with itemHeight 32, Y 100 gives 3, which is D, and Y -40 gives
        // -1, clamped to 0.
        int index = (int) (Y / itemHeight);

        if (index < 0) index = 0;

        if (index > sideLetters.length - 1)
            index = sideLetters.length - 1;

        return index;
    }

    /**
     * 初始化字母和画笔
     */
    private void initView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8248, new Class[0], void.class).isSupported) {
            return;
        }
        /**
         * 初始化26个字母和#,每个字母的高度,字的大小,字的颜色
         */
        sideLetters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

        //初始化选中位置的字母为A
        currentSection = sideLetters[0];

        // FAKE_BOLD_TEXT_FLAG thickens the default typeface set below.
        textPaint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xff666666);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text is 10dp inside a 16dp row, leaving room for the 8dp-radius circle drawn around it.
        textPaint.setTextSize(DimenUtil.dp2px(context, 10.0F));


        circlePaint = new Paint();

        circlePaint.setAntiAlias(true);
        circlePaint.setColor(0xffe32e2b);

        itemHeight = DimenUtil.dp2px(context, 16.0F);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{event}, this, changeQuickRedirect, false, 8252,
                new Class[]{MotionEvent.class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Every one of the four handled actions returns true so the view keeps receiving the rest
        // of the gesture; other actions go to super.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                setHeaderTextAndScroll(event);

                return true;
            case MotionEvent.ACTION_MOVE:

                setHeaderTextAndScroll(event);

                return true;
            case MotionEvent.ACTION_UP:
                // Up and cancel only clear the background; currentSection and the scroll position
                // stay as the last move left them.
                setBackgroundColor(Color.TRANSPARENT);

                return true;
            case MotionEvent.ACTION_CANCEL:

                setBackgroundColor(Color.TRANSPARENT);

                return true;
        }

        return super.onTouchEvent(event);

    }

    /**
     * Does not reset sectionIndexer, so an indexer cached from an earlier adapter is kept.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Changes only the highlight, with no scroll, so list code can keep the strip in step with its
     * own scrolling.
     */
    public void setSectionHeader(String headerName) {
        if (PatchProxy.proxy(new Object[]{headerName}, this, changeQuickRedirect, false, 8253, new Class[]{String.class},
                void.class).isSupported) {
            return;
        }

        currentSection = headerName;

        invalidate();
    }


}

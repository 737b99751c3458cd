/*
 * Builds a title bar in code: a RelativeLayout holding a left LinearLayout pinned to the start, a
 * title centred in the whole bar, and a right LinearLayout pinned to the end. The constructor
 * first reads android:background, then creates every child, then applies the barTitle,
 * barRightTitle and barRightImage3 attributes. Both the constructor and the public setters go
 * through the setText and setImage helpers, so a view with empty text or a 0 image stays GONE and
 * takes no space. The setters return the bar so calls can be chained.
 */
package com.renvafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvafen.common.R;

/**
 * Title bar: a left layout (back image and optional text), a centred title, and on the right two
 * optional images and an optional text. The left layout, the right text and the third image take
 * click listeners. An empty text or a 0 image hides its view (the second image shows only through
 * setRightImage2Visibility).
 */
public class AppTitleBar extends RelativeLayout {
    /** Resource id of android:background in the layout, or -1 */
    protected int backgroundResId = -1;
    /** The left image, which shows the skinnable src */
    protected ImageView srcView;

    /**
     * Fills the bar's height and has 12 dp padding on each side, so its listener catches taps
     * across that whole area, not only on the image or text.
     */
    private LinearLayout leftLayout;
    private TextView leftTitleView;
    private TextView titleView;
    private TextView rightTitleView;
    private ImageView rightImage2;
    private ImageView rightImage3;

    public AppTitleBar(Context context) {
        this(context, null);
    }

    public AppTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray t = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.background});
        // -1 means no resource id, which is also the result when the background is a colour
        // literal rather than a reference; the default-colour check at the end of the constructor
        // relies on this.
        backgroundResId = t.getResourceId(0, -1);
        t.recycle();
        // dp truncates the scaled value: at density 1.5 this is 18 px, and the 24 dp icons are 36
        // px.
        int pad = dp(12);

        leftLayout = new LinearLayout(context);
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        leftLayout.setPadding(pad, 0, pad, 0);
        srcView = new ImageView(context);
        srcView.setImageResource(R.drawable.app_title_bar_back);
        leftLayout.addView(srcView, new LinearLayout.LayoutParams(dp(24), dp(24)));
        leftTitleView = newText(context, 15);
        // Hidden until setLeftTitle gives it non-empty text.
        leftTitleView.setVisibility(GONE);
        leftLayout.addView(leftTitleView);
        LayoutParams leftLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        leftLp.addRule(ALIGN_PARENT_START);
        addView(leftLayout, leftLp);

        titleView = newText(context, 17);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams titleLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centred on the whole bar, not between the side layouts, so it stays in place when side
        // views appear or hide.
        titleLp.addRule(CENTER_IN_PARENT);
        addView(titleView, titleLp);

        LinearLayout rightLayout = new LinearLayout(context);
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        rightLayout.setPadding(pad, 0, pad, 0);
        rightImage2 = new ImageView(context);
        rightImage2.setVisibility(GONE);
        rightLayout.addView(rightImage2, new LinearLayout.LayoutParams(dp(24), dp(24)));
        rightImage3 = new ImageView(context);
        rightImage3.setVisibility(GONE);
        LinearLayout.LayoutParams image3Lp = new LinearLayout.LayoutParams(dp(24), dp(24));
        // The gap sits before image 3 and shows only while image 3 is visible, because a GONE
        // child's margins take no space in a LinearLayout.
        image3Lp.leftMargin = pad;
        rightLayout.addView(rightImage3, image3Lp);
        rightTitleView = newText(context, 15);
        rightTitleView.setVisibility(GONE);
        rightLayout.addView(rightTitleView);
        LayoutParams rightLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rightLp.addRule(ALIGN_PARENT_END);
        addView(rightLayout, rightLp);
        TypedArray texts = context.obtainStyledAttributes(attrs, R.styleable.AppTitleBar);
        // getString returns null when the attribute is absent, and setText treats null like empty
        // text, so the title starts hidden.
        setText(titleView, texts.getString(R.styleable.AppTitleBar_barTitle));
        setText(rightTitleView, texts.getString(R.styleable.AppTitleBar_barRightTitle));
        // A missing attribute gives 0, which setImage turns into a hidden image with no drawable.
        setImage(rightImage3, texts.getResourceId(R.styleable.AppTitleBar_barRightImage3, 0));
        texts.recycle();

        // This runs after super has applied any XML background. A colour literal therefore leaves
        // getBackground non-null even though backgroundResId is -1, and the default colour applies
        // only when neither source set a background.
        if (backgroundResId == -1 && getBackground() == null) {
            setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Left at wrap_content by a layout, the bar is one row high (its side layouts fill its height).
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Example: at density 3 with 4 px top and bottom padding, the height becomes 144 + 8 =
            // 152 px. An EXACTLY spec, such as a fixed dp height, passes through unchanged.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(dp(48) + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Shared text style for the left, title and right texts. Sizes are in sp and follow the user's
     * font scale, but the height that onMeasure sets does not grow with them.
     */
    private TextView newText(Context context, int sp) {
        TextView view = new TextView(context);
        view.setTextColor(Color.parseColor("#333333"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        // TextUtils.isEmpty is true for null and for zero-length text, so both hide the view; any
        // other text, even spaces, shows it.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    private static void setImage(ImageView view, @DrawableRes int resId) {
        view.setImageResource(resId);
        // Resource id 0 both clears the drawable and hides the view, which is how callers remove
        // an image.
        view.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    /**
     * Gives callers the title view itself for styling the setters do not cover; changing its
     * visibility directly bypasses the empty-text rule.
     */
    public TextView getTitle() {
        return titleView;
    }

    public AppTitleBar setTitle(CharSequence title) {
        setText(titleView, title);
        return this;
    }

    public AppTitleBar setLeftLayoutClickListener(View.OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
        return this;
    }

    public AppTitleBar setLeftLayoutVisibility(int visibility) {
        leftLayout.setVisibility(visibility);
        return this;
    }

    /**
     * Passing 0 hides the back image, while the left layout and its listener stay in place.
     */
    public AppTitleBar setLeftImageResource(@DrawableRes int resId) {
        setImage(srcView, resId);
        return this;
    }

    public AppTitleBar setLeftTitle(CharSequence text) {
        setText(leftTitleView, text);
        return this;
    }

    /**
     * The text sits inside the left layout. Once the text has its own listener, taps on it reach
     * that listener instead of the layout's.
     */
    public AppTitleBar setLeftTitleClickListener(View.OnClickListener listener) {
        leftTitleView.setOnClickListener(listener);
        return this;
    }

    public AppTitleBar setRightTitle(CharSequence text) {
        setText(rightTitleView, text);
        return this;
    }

    public AppTitleBar setRightTitleClickListener(View.OnClickListener listener) {
        rightTitleView.setOnClickListener(listener);
        return this;
    }

    /**
     * Takes a colour resource id, not a colour value; getColor throws when no resource has the
     * given id.
     */
    public AppTitleBar setRightTitleColor(@ColorRes int colorRes) {
        rightTitleView.setTextColor(getResources().getColor(colorRes));
        return this;
    }

    /**
     * Sets the second image; whether it shows is up to setRightImage2Visibility.
     */
    public AppTitleBar setRightImage2Resource(@DrawableRes int resId) {
        rightImage2.setImageResource(resId);
        return this;
    }

    public AppTitleBar setRightImage2Visibility(boolean visible) {
        rightImage2.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    /**
     * Unlike image 2, image 3's visibility follows the resource: 0 hides it.
     */
    public AppTitleBar setRightImage3Resource(@DrawableRes int resId) {
        setImage(rightImage3, resId);
        return this;
    }

    public AppTitleBar setRightImage3ClickListener(View.OnClickListener listener) {
        rightImage3.setOnClickListener(listener);
        return this;
    }
}

/*
 * A small TextView badge whose background is a GradientDrawable built from MsgView styled
 * attributes: an oval in circle mode, or else a rounded rectangle with an optional stroke. The
 * constructor only reads attributes into fields, and the drawable is first applied in onLayout.
 * Each setter changes a field and calls updateDrawable, which recolors and reshapes the single
 * drawable and sets it as the background. In circle mode onMeasure ignores the parent's specs and
 * makes the view a square. Each method first asks PatchProxy and skips its body when the call is
 * reported as handled.
 */
package com.renvafen.tablayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvafen.res.R;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class MsgView extends TextView {
    public static ChangeQuickRedirect changeQuickRedirect;

    private Context context;
    /**
     * One instance is reused for every update, so any property updateDrawable does not set keeps
     * its last value.
     */
    private GradientDrawable drawable = new GradientDrawable();
    private int backgroundColor;
    private int cornerRadius;
    private int strokeWidth;
    private int strokeColor;
    private boolean circle;
    private int circleRadius;

    public MsgView(Context context) {
	this(context, null);
    }

    public MsgView(Context context, AttributeSet attrs) {
	this(context, attrs, 0);
    }

    public MsgView(Context context, AttributeSet attrs, int defStyleAttr) {
	super(context, attrs, defStyleAttr);
	this.context = context;
	parseAttrs(context, attrs);
    }

    private void parseAttrs(Context context, AttributeSet attrs) {
	if (PatchProxy.proxy(new Object[]{context, attrs}, this, changeQuickRedirect, false, 9822,
		new Class[]{Context.class, AttributeSet.class}, void.class).isSupported) {
	    return;
	}
	TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MsgView);
	backgroundColor = ta.getColor(R.styleable.MsgView_backgroundColor, Color.TRANSPARENT);
	// getDimension returns a default unchanged, so the defaults 10, 0 and 8 are pixels rather than
	// dp. XML values are converted to pixels and then truncated by the cast.
	cornerRadius = (int) ta.getDimension(R.styleable.MsgView_cornerRadius, 10);
	strokeWidth = (int) ta.getDimension(R.styleable.MsgView_strokeWidth, 0);
	strokeColor = ta.getColor(R.styleable.MsgView_strokeColor, Color.TRANSPARENT);
	// Circle mode is the default, so the size is fixed unless isCircle is false.
	circle = ta.getBoolean(R.styleable.MsgView_isCircle, true);
	circleRadius = (int) ta.getDimension(R.styleable.MsgView_radius, 8);
	ta.recycle();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
	if (PatchProxy.proxy(new Object[]{new Byte(changed ? (byte) 1 : (byte) 0), left, top, right, bottom},
		this, changeQuickRedirect, false, 9824,
		new Class[]{boolean.class, int.class, int.class, int.class, int.class}, void.class).isSupported) {
	    return;
	}
	super.onLayout(changed, left, top, right, bottom);
	// The background is rebuilt on every layout; this is where values read from XML first reach
	// the drawable.
	updateDrawable();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	if (PatchProxy.proxy(new Object[]{widthMeasureSpec, heightMeasureSpec}, this, changeQuickRedirect, false, 9823,
		new Class[]{int.class, int.class}, void.class).isSupported) {
	    return;
	}
	if (circle) {
	    // 强制宽高相等
	    int size = MeasureSpec.makeMeasureSpec(circleRadius * 2, MeasureSpec.EXACTLY);
	    // An EXACTLY spec on both axes fixes the size whatever the text length; radius 8 gives a
	    // 16 by 16 pixel square.
	    super.onMeasure(size, size);
	} else {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
	if (PatchProxy.proxy(new Object[]{backgroundColor}, this, changeQuickRedirect, false, 9825,
		new Class[]{int.class}, void.class).isSupported) {
	    return;
	}
	// The color goes into the drawable instead of replacing the background with a plain color.
	this.backgroundColor = backgroundColor;
	updateDrawable();
    }

    /**
     * 设置圆形
     */
    public void setCircle(boolean circle) {
	if (PatchProxy.proxy(new Object[]{new Byte(circle ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 9829,
		new Class[]{boolean.class}, void.class).isSupported) {
	    return;
	}
	this.circle = circle;
	updateDrawable();
	if (this.circle) {
	    // Circle mode has no padding so the text fits the fixed square. Otherwise it is 4 dp at
	    // the sides and 1 dp at top and bottom, which is 8 and 2 px at density 2.
	    setPadding(0, 0, 0, 0);
	} else {
	    setPadding(dpToPx(4), dpToPx(1), dpToPx(4), dpToPx(1));
	}
    }

    /**
     * 设置圆角
     */
    public void setCornerRadius(int cornerRadius) {
	if (PatchProxy.proxy(new Object[]{cornerRadius}, this, changeQuickRedirect, false, 9826,
		new Class[]{int.class}, void.class).isSupported) {
	    return;
	}
	// Unlike XML values, this value is given in dp and converted; setCornerRadius(5) at density 3
	// stores 15.
	this.cornerRadius = dpToPx(cornerRadius);
	updateDrawable();
    }

    /**
     * 设置边框颜色
     */
    public void setStrokeColor(int strokeColor) {
	if (PatchProxy.proxy(new Object[]{strokeColor}, this, changeQuickRedirect, false, 9828,
		new Class[]{int.class}, void.class).isSupported) {
	    return;
	}
	this.strokeColor = strokeColor;
	updateDrawable();
    }

    /**
     * 设置边框宽度
     */
    public void setStrokeWidth(int strokeWidth) {
	if (PatchProxy.proxy(new Object[]{strokeWidth}, this, changeQuickRedirect, false, 9827,
		new Class[]{int.class}, void.class).isSupported) {
	    return;
	}
	this.strokeWidth = dpToPx(strokeWidth);
	updateDrawable();
    }

    public int dpToPx(float dp) {
	PatchProxyResult result = PatchProxy.proxy(new Object[]{dp}, this, changeQuickRedirect, false, 9830,
		new Class[]{float.class}, int.class);
	if (result.isSupported) {
	    return (Integer) result.result;
	}
	// Adding 0.5 before the cast rounds positive results to the nearest pixel: 3 dp at density 1.5
	// gives 4.5 + 0.5 = 5.
	return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void updateDrawable() {
	if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9831, new Class[0], void.class).isSupported) {
	    return;
	}
	drawable.setColor(backgroundColor);
	// Corner radius and stroke are set only in rectangle mode; an oval keeps whatever stroke the
	// drawable last had.
	if (circle) {
	    drawable.setShape(GradientDrawable.OVAL);
	} else {
	    drawable.setShape(GradientDrawable.RECTANGLE);
	    drawable.setCornerRadius(cornerRadius);
	    drawable.setStroke(strokeWidth, strokeColor);
	}
	// setBackground exists from API 16 on; older versions use setBackgroundDrawable.
	if (Build.VERSION.SDK_INT >= 16) {
	    setBackground(drawable);
	} else {
	    setBackgroundDrawable(drawable);
	}
    }
}

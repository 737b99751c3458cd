/*
 * Draws a progress indicator in one of three forms: a filled bar, a filled bar with rounded ends,
 * or a stroked ring. Each form can carry centered text. The constructors read attributes into
 * fields and configure the paints. onMeasure then derives the content size and geometry. onDraw
 * advances any running animation, asks the optional TextGenerator for the label, and hands off to
 * one of three draw methods chosen by type. setProgress and animateToProgress only record a
 * target, start time, duration and delta; onDraw does the stepping frame by frame.
 */
package com.garlavo.liudao.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.garlavo.liudao.ViewIds;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * ProgressBar
 * 进度条
 */
public class ProgressBar extends View {

    /**
     * Static field passed to every PatchProxy.proxy call in this class; nothing in the class
     * assigns it.
     */
    public static ChangeQuickRedirect changeQuickRedirect;



    /**
     * Not antialiased at construction; initPaints turns antialiasing on for this paint and
     * progressPaint only when the ring is drawn.
     */
    private Paint backgroundPaint = new Paint();
    private Paint progressPaint = new Paint();
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Divisor for the bar width, the arc sweep and the animation duration.
     */
    private int maxValue;
    /**
     * Value actually drawn; during an animation it holds the intermediate value onDraw computed
     * for the current frame.
     */
    private int progress;
    private int backgroundColor;
    /**
     * Ring thickness in pixels; computeBounds subtracts it from the diameter so the stroke,
     * centered on the radius, stays inside the content area.
     */
    private int strokeWidth;
    private int textSize;
    private boolean strokeRoundCap;
    private int progressColor;
    // 0: rectangle, 1: circle, 2: rounded rectangle
    private int type;
    /**
     * radius and center are used only by the ring; backgroundRect and progressRect only by the two
     * bar forms.
     */
    private int radius;
    /**
     * Measured size minus padding, set in onMeasure.
     */
    private int contentWidth;
    private int contentHeight;
    private Point center;
    private RectF backgroundRect;
    private RectF progressRect;
    /**
     * Reused on every ring draw so onDraw allocates nothing for it.
     */
    private RectF circleRect = new RectF();
    private int textColor;
    /**
     * Only onDraw replaces this, and only when a TextGenerator is set, so without one no text is
     * ever drawn.
     */
    private String text = "";
    private long animationStartTime;
    private int animationDuration;
    private int animationDelta;
    // -1 while no animation is running
    private int targetProgress;
    /**
     * Pixel stroke width used when the attribute is absent; being static and mutable, changing it
     * affects only views created afterwards.
     */
    public static int defaultStrokeWidth = 40;

    TextGenerator textGenerator;

    public ProgressBar(Context context) {
        super(context);
        // Every constructor reads the attributes, so the paints and progress are set before the
        // first measure.
        this.readAttributes(context, null);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(context, attrs);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.readAttributes(context, attrs);
    }

    private void computeBounds() {
        // As in the other guarded methods, the body runs only when PatchProxy.proxy does not
        // report the call as supported.
        if(!PatchProxy.proxy(new Object[0], this, this.changeQuickRedirect, false, 8208, new Class[0], Void.TYPE).isSupported) {
            if(this.type != 0 && this.type != 2) {
                // Any type other than 0 or 2 gets ring geometry: for a 200×160 content area with
                // stroke 40, radius is (160 − 40) / 2 = 60 and the center is (100, 80).
                this.radius = (Math.min(this.contentWidth, this.contentHeight) - this.strokeWidth) / 2;
                this.center = new Point(this.contentWidth / 2, this.contentHeight / 2);
            } else {
                // The background rectangle is offset by the left and top padding, so it covers
                // exactly the content area.
                this.backgroundRect = new RectF((float)this.getPaddingLeft(), (float)this.getPaddingTop(), (float)(this.contentWidth + this.getPaddingLeft()), (float)(this.contentHeight + this.getPaddingTop()));
                // Allocated empty here; each bar draw sets its bounds from the current progress.
                this.progressRect = new RectF();
            }

        }
    }

    private void initPaints(int color, int textSize, boolean strokeRoundCap) {
        // Colors, style and stroke width come from fields; the parameters feed only the text paint
        // and the cap choice.
        if(!PatchProxy.proxy(new Object[]{Integer.valueOf(color), Integer.valueOf(textSize), strokeRoundCap?(byte) 1:0}, this, this.changeQuickRedirect, false, 8209, new Class[]{Integer.TYPE, Integer.TYPE, Boolean.TYPE}, Void.TYPE).isSupported) {
            this.progressPaint.setColor(this.progressColor);
            this.backgroundPaint.setColor(this.backgroundColor);
            // The ring uses stroke style so drawCircle and drawArc paint outlines; both bar forms
            // fill their rectangles.
            if(this.type != 0 && this.type != 2) {
                this.progressPaint.setStyle(Paint.Style.STROKE);
                this.progressPaint.setStrokeWidth((float)this.strokeWidth);
                this.progressPaint.setAntiAlias(true);
                if(strokeRoundCap) {
                    // A round cap extends each end of the arc by half the stroke width.
                    this.progressPaint.setStrokeCap(Paint.Cap.ROUND);
                }

                this.backgroundPaint.setStyle(Paint.Style.STROKE);
                this.backgroundPaint.setStrokeWidth((float)this.strokeWidth);
                this.backgroundPaint.setAntiAlias(true);
            } else {
                this.progressPaint.setStyle(Paint.Style.FILL);
                this.backgroundPaint.setStyle(Paint.Style.FILL);
            }

            this.textPaint.setColor(color);
            this.textPaint.setTextSize((float)textSize);
            // Centered alignment makes the x passed to drawText the middle of the text.
            this.textPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    private void drawRectBar(Canvas canvas) {
        if(!PatchProxy.proxy(new Object[]{canvas}, this, this.changeQuickRedirect, false, 8217, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            canvas.drawRect(this.backgroundRect, this.backgroundPaint);
            // The progress rectangle starts at the same left edge as the background and is
            // getProgressWidth pixels wide, drawn over the background.
            this.progressRect.set((float)this.getPaddingLeft(), (float)this.getPaddingTop(), (float)(this.getPaddingLeft() + this.getProgressWidth()), (float)(this.getPaddingTop() + this.contentHeight));
            canvas.drawRect(this.progressRect, this.progressPaint);
            if(this.text != null && this.text.length() > 0) {
                Paint.FontMetricsInt fm = this.textPaint.getFontMetricsInt();
                // Centers the text's top-to-bottom box vertically: with top 0, height 100, fm.top
                // −20 and fm.bottom 5, the baseline is 0 + (100 − 5 − 20) / 2 + 20 = 57.5.
                float text_baseline = this.backgroundRect.top + (this.backgroundRect.height() - (float)fm.bottom + (float)fm.top) / 2.0F - (float)fm.top;
                canvas.drawText(this.text, this.backgroundRect.centerX(), text_baseline, this.textPaint);
            }

        }
    }

    private int getProgressWidth() {
        // Multiplying before dividing keeps integer precision: width 300, progress 40, max 100
        // gives 12000 / 100 = 120 pixels.
        return this.contentWidth * this.progress / this.maxValue;
    }

    private void drawRoundRectBar(Canvas canvas) {
        if(!PatchProxy.proxy(new Object[]{canvas}, this, this.changeQuickRedirect, false, 8218, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            // A corner radius of half the height makes both ends semicircles.
            float r = (float)this.contentHeight / 2.0F;
            canvas.drawRoundRect(this.backgroundRect, r, r, this.backgroundPaint);
            this.progressRect.set((float)this.getPaddingLeft(), (float)this.getPaddingTop(), (float)(this.getPaddingLeft() + this.getProgressWidth()), (float)(this.getPaddingTop() + this.contentHeight));
            canvas.drawRoundRect(this.progressRect, r, r, this.progressPaint);
            if(this.text != null && this.text.length() > 0) {
                Paint.FontMetricsInt fm = this.textPaint.getFontMetricsInt();
                float text_baseline = this.backgroundRect.top + (this.backgroundRect.height() - (float)fm.bottom + (float)fm.top) / 2.0F - (float)fm.top;
                canvas.drawText(this.text, this.backgroundRect.centerX(), text_baseline, this.textPaint);
            }

        }
    }

    private void drawCircleBar(Canvas canvas) {
        if(!PatchProxy.proxy(new Object[]{canvas}, this, this.changeQuickRedirect, false, 8219, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            // The full background ring is drawn first, and the progress arc is painted over it.
            canvas.drawCircle((float)this.center.x, (float)this.center.y, (float)this.radius, this.backgroundPaint);
            // The arc's oval matches the background circle, so the arc lies exactly on the ring.
            this.circleRect.left = (float)(this.center.x - this.radius);
            this.circleRect.right = (float)(this.center.x + this.radius);
            this.circleRect.top = (float)(this.center.y - this.radius);
            this.circleRect.bottom = (float)(this.center.y + this.radius);
            // With zero progress no arc is drawn, so a round cap never shows a dot at zero.
            if(this.progress > 0) {
                // 270 degrees is the top of the circle, and the sweep runs clockwise: progress 25
                // of 100 sweeps 90 degrees, ending at the right side.
                canvas.drawArc(this.circleRect, 270.0F, 360.0F * (float)this.progress / (float)this.maxValue, false, this.progressPaint);
            }

            if(this.text != null && this.text.length() > 0) {
                Paint.FontMetricsInt fm = this.textPaint.getFontMetricsInt();
                // Same centering formula as the bars, measured against the circle's bounding box.
                float text_baseline = this.circleRect.top + (this.circleRect.height() - (float)fm.bottom + (float)fm.top) / 2.0F - (float)fm.top;
                canvas.drawText(this.text, (float)this.center.x, text_baseline, this.textPaint);
            }

        }
    }

    public int getMaxValue() {
        return this.maxValue;
    }

    public int getProgress() {
        return this.progress;
    }

    public ProgressBar.TextGenerator getProgressBarTextGenerator() {
        return this.textGenerator;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(!PatchProxy.proxy(new Object[]{canvas}, this, this.changeQuickRedirect, false, 8215, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            // Animation example: moving from 20 to 80 with max 100 gives a 600 ms duration and
            // delta 60. At 300 ms, percent is 0.5 and progress becomes 80 − 0.5 × 60 = 50, so the
            // value moves linearly.
            if(this.targetProgress != -1) {
                long now = System.currentTimeMillis();
                if(now - this.animationStartTime >= (long)this.animationDuration) {
                    // Once the duration has elapsed, progress snaps exactly to the target, so int
                    // truncation cannot leave it one short, and the animation is marked finished.
                    this.progress = this.targetProgress;
                    this.targetProgress = -1;
                } else {
                    float percent = (float)(now - this.animationStartTime) / (float)this.animationDuration;
                    this.progress = (int)((float)this.targetProgress - (1.0F - percent) * (float)this.animationDelta);
                    // Schedules the next frame; without it the animation would stall until
                    // something else invalidated the view.
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            }

            if(this.textGenerator != null) {
                // Runs every frame, so the label follows intermediate animated values too.
                this.text = this.textGenerator.generateText(this, this.progress, this.maxValue);
            }

            // Builds missing geometry lazily, for example after setType switches from the ring to
            // a bar once measuring is already done.
            if((this.type == 0 || this.type == 2) && this.backgroundRect == null || this.type == 1 && this.center == null) {
                this.computeBounds();
            }

            // Any type value other than 0 or 2 falls through to the ring.
            if(this.type == 0) {
                this.drawRectBar(canvas);
            } else if(this.type == 2) {
                this.drawRoundRectBar(canvas);
            } else {
                this.drawCircleBar(canvas);
            }

        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(!PatchProxy.proxy(new Object[]{Integer.valueOf(widthMeasureSpec), Integer.valueOf(heightMeasureSpec)}, this, this.changeQuickRedirect, false, 8216, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            this.contentWidth = this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight();
            this.contentHeight = this.getMeasuredHeight() - this.getPaddingTop() - this.getPaddingBottom();
            // Geometry is rebuilt on every measure, so a size change resizes the bar or ring.
            this.computeBounds();
        }
    }

    public void setMaxValue(int maxValue) {
        // Neither redraws nor adjusts the current progress; the new maximum takes effect on the
        // next draw.
        this.maxValue = maxValue;
    }

    public void setProgress(int progress) {
        if(!PatchProxy.proxy(new Object[]{Integer.valueOf(progress)}, this, this.changeQuickRedirect, false, 8220, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            // Progress set this way is always animated.
            this.animateToProgress(progress, true);
        }
    }

    public void setProgressBarTextGenerator(ProgressBar.TextGenerator textGenerator) {
        this.textGenerator = textGenerator;
    }

    public void setStrokeRoundCap(boolean enabled) {
        if(!PatchProxy.proxy(new Object[]{enabled?(byte) 1:0}, this, this.changeQuickRedirect, false, 8214, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            // Changes only the progress paint; the background ring's caps and the strokeRoundCap
            // field stay as they were.
            this.progressPaint.setStrokeCap(enabled?Paint.Cap.ROUND:Paint.Cap.BUTT);
            this.invalidate();
        }
    }

    public void setTextColor(int color) {
        if(!PatchProxy.proxy(new Object[]{Integer.valueOf(color)}, this, this.changeQuickRedirect, false, 8213, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            this.textPaint.setColor(color);
            this.invalidate();
        }
    }

    public void setTextSize(int textSize) {
        if(!PatchProxy.proxy(new Object[]{Integer.valueOf(textSize)}, this, this.changeQuickRedirect, false, 8212, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            this.textPaint.setTextSize((float)textSize);
            this.invalidate();
        }
    }

    public void setType(int type) {
        if(!PatchProxy.proxy(new Object[]{Integer.valueOf(type)}, this, this.changeQuickRedirect, false, 8210, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            this.type = type;
            // Paint styles depend on type, so the paints are rebuilt here; the geometry is rebuilt
            // on the next onDraw.
            this.initPaints(this.textColor, this.textSize, this.strokeRoundCap);
            this.invalidate();
        }
    }

    public void animateToProgress(int toProgress, boolean animationEnabled) {
        if(!PatchProxy.proxy(new Object[]{Integer.valueOf(toProgress), animationEnabled?(byte) 1:0}, this, this.changeQuickRedirect, false, 8221, new Class[]{Integer.TYPE, Boolean.TYPE}, Void.TYPE).isSupported) {
            // Values outside 0..maxValue are ignored without any change.
            if(toProgress <= this.maxValue && toProgress >= 0) {
                // Nothing happens when idle and already at the requested value, or when an
                // animation toward this same target is already running.
                if(this.targetProgress != -1 || this.progress != toProgress) {
                    if(this.targetProgress == -1 || this.targetProgress != toProgress) {
                        // Without animation, any running animation is cancelled and the value
                        // applies immediately.
                        if(!animationEnabled) {
                            this.targetProgress = -1;
                            this.progress = toProgress;
                            this.invalidate();
                        } else {
                            // Duration scales with distance, so the full range takes 1000 ms:
                            // going from 10 to 60 with max 100 takes |−50 × 1000 / 100| = 500 ms.
                            this.animationDuration = Math.abs((int)((float)((this.progress - toProgress) * 1000) / (float)this.maxValue));
                            this.animationStartTime = System.currentTimeMillis();
                            // A new animation starts from the current, possibly intermediate,
                            // progress, so a retarget mid-animation does not jump.
                            this.animationDelta = toProgress - this.progress;
                            this.targetProgress = toProgress;
                            this.invalidate();
                        }
                    }
                }
            }
        }
    }

    public void readAttributes(Context context, AttributeSet attrs) {
        if(!PatchProxy.proxy(new Object[]{context, attrs}, this, this.changeQuickRedirect, false, 8207, new Class[]{Context.class, AttributeSet.class}, Void.TYPE).isSupported) {
            // The numeric indices below are positions in the ProgressBar styleable array.
            TypedArray attributes = context.obtainStyledAttributes(attrs, ViewIds.MainTabViewStyleable.ProgressBar);
            this.type = attributes.getInt(5, 0);
            this.progressColor = attributes.getColor(4, Color.BLUE);
            this.backgroundColor = attributes.getColor(2, Color.GRAY);
            this.maxValue = attributes.getInt(3, 100);
            this.progress = attributes.getInt(8, 0);
            this.strokeRoundCap = attributes.getBoolean(6, false);
            this.textSize = 18;
            if(attributes.hasValue(0)) {
                // Without the attribute the text size stays at 18 pixels.
                this.textSize = attributes.getDimensionPixelSize(0, 18);
            }

            this.textColor = -16777216;
            if(attributes.hasValue(1)) {
                this.textColor = attributes.getColor(1, -16777216);
            }

            // The stroke width is read for every type, so a later switch to the circle type has it.
            this.strokeWidth = attributes.getDimensionPixelSize(7, defaultStrokeWidth);

            // Recycled only after every value has been copied into fields.
            attributes.recycle();
            this.initPaints(this.textColor, this.textSize, this.strokeRoundCap);
            // targetProgress still holds Java's default 0 here, not −1. This call therefore
            // records a zero-length animation, or nothing when progress is 0. The first onDraw
            // finds the zero duration elapsed, keeps the initial progress and sets targetProgress
            // to −1.
            this.setProgress(this.progress);
        }
    }

    /**
     * onDraw calls this with the current, possibly intermediate, progress; a null or empty result
     * draws no text.
     */
    public interface TextGenerator {
        String generateText(ProgressBar progressBar, int progress, int maxValue);
    }
}

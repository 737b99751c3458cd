/*
 * ProgressBar forced into indeterminate mode, so it spins without a progress value.
 */
package com.renvafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Spinning indeterminate progress indicator.
 */
public class LoadingView extends ProgressBar {

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        // Layouts inflate through this constructor, so the small platform style is the default
        // unless a style attribute overrides it.
        this(context, attrs, android.R.attr.progressBarStyleSmall);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }
}

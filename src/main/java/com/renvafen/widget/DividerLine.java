/*
 * View with no content of its own: its size comes from its layout parameters and its look from its
 * background.
 */
package com.renvafen.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin line between views; without a background it is light grey.
 */
public class DividerLine extends View {

    public DividerLine(Context context) {
        this(context, null);
    }

    public DividerLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DividerLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The super constructor has already applied any XML background, so only a view without one
        // gets the default colour.
        if (getBackground() == null) {
            setBackgroundColor(Color.parseColor("#E5E5E5"));
        }
    }
}

/*
 * What a span must provide for the touch helper: press state and click.
 */
package com.garlavo.liudao.widget.textview;

import android.view.View;

public interface TouchableSpan {
    void onClick(View widget);

    void setSpanPressed(boolean pressed);
}

/*
 * Adds nothing to ItemViewHolder; CommonAdapter creates every row as this type, so its hook
 * receives it.
 */
package com.renvafen.adapter.recyclerview.base;

import android.content.Context;
import android.view.View;

/**
 * The row holder under the name {@link com.renvafen.adapter.recyclerview.CommonAdapter} hands to
 * its hook.
 */
public class ViewHolder extends ItemViewHolder {
    public ViewHolder(Context context, View itemView) {
        super(context, itemView);
    }
}

/*
 * Receives the clicked row view and the adapter position read at click time.
 */
package com.renvafen.adapter.recyclerview.listener;

import android.view.View;

/**
 * A click on a list row, with the row's adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}

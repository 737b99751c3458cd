package com.renvafen.tablayout.listener;

/**
 * The tab layouts' select listener under its other name; the same two callbacks as
 * {@link TabSelectListener}.
 */
public interface OnTabSelectListener extends TabSelectListener {
}

/*
 * A nested ViewIds copies four R.id values under the same names. title_bar and tv_input_count also
 * appear in the other id holders, and every copy resolves to the same id.
 */
package com.garlavo.liudao;

/**
 * The view ids under the names the screens use; each holds the value of the R.id of the same name.
 */
public final class AppRes {
    public static final class ViewIds {
        public static final int et_user_sign = R.id.et_user_sign;
        public static final int rv_replace_bg = R.id.rv_replace_bg;
        public static final int title_bar = R.id.title_bar;
        public static final int tv_input_count = R.id.tv_input_count;
    }
}

/*
 * A nested ViewIds copies eight R.id values, for screens with a message list, a tab and pager
 * pair, and a style list. Ids repeated in other holders, such as title_bar or et_user_sign, hold
 * the same value everywhere.
 */
package com.garlavo.liudao;

/**
 * The view ids under the names the screens use; each holds the value of the R.id of the same name.
 */
public final class AppResources {
    public static final class ViewIds {
        public static final int et_user_sign = R.id.et_user_sign;
        public static final int pr_layout = R.id.pr_layout;
        public static final int rv_msg_list = R.id.rv_msg_list;
        public static final int rv_style_list = R.id.rv_style_list;
        public static final int tab_impress_msg = R.id.tab_impress_msg;
        public static final int title_bar = R.id.title_bar;
        public static final int tv_input_count = R.id.tv_input_count;
        public static final int vp_impress_msg = R.id.vp_impress_msg;
    }
}

/*
 * Holds the ids for dialog, search, album-add and date-wheel screens, each copied from the R.id of
 * the same name. Because every field reads R.id directly, renaming or removing a view id in a
 * layout breaks the build here rather than failing at lookup time.
 */
package com.garlavo.liudao;

/**
 * The view ids under the names the screens use; each holds the value of the R.id of the same name.
 */
public final class ResourceIds {
    /**
     * Each constant equals its R.id, so findViewById(ResourceIds.ViewIds.x) and
     * findViewById(R.id.x) return the same view.
     */
    public static final class ViewIds {
        public static final int btn_dialog_negative = R.id.btn_dialog_negative;
        public static final int btn_dialog_positive = R.id.btn_dialog_positive;
        public static final int btn_submit = R.id.btn_submit;
        public static final int et_search_keyword = R.id.et_search_keyword;
        public static final int fl_search_tip = R.id.fl_search_tip;
        public static final int iv_input_clear = R.id.iv_input_clear;
        public static final int ll_around_poi = R.id.ll_around_poi;
        public static final int ll_search_tip = R.id.ll_search_tip;
        public static final int rv_album_add = R.id.rv_album_add;
        public static final int rv_search_poi = R.id.rv_search_poi;
        public static final int rv_search_tip = R.id.rv_search_tip;
        public static final int title_bar = R.id.title_bar;
        public static final int tv_dialog_title = R.id.tv_dialog_title;
        public static final int tv_invite_code = R.id.tv_invite_code;
        public static final int tv_left_title = R.id.tv_left_title;
        public static final int tv_right_title = R.id.tv_right_title;
        public static final int tv_title_cancel = R.id.tv_title_cancel;
        public static final int tv_upload_tip = R.id.tv_upload_tip;
        /**
         * The three wheel ids follow the same rule as the rest; their order here has no effect,
         * since each field is read by name.
         */
        public static final int wv_day = R.id.wv_day;
        public static final int wv_month = R.id.wv_month;
        public static final int wv_year = R.id.wv_year;
    }
}

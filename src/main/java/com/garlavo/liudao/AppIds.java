/*
 * Gives screens integer view id constants. Each field in the nested ViewIds copies the R.id of the
 * same name, so a view can be found through this class as well as through R.
 */
package com.garlavo.liudao;

/**
 * The view ids under the names the screens use; each holds the value of the R.id of the same name.
 */
public final class AppIds {
    /**
     * Fields are read as AppIds.ViewIds.name. A new entry needs an R.id of that name in some
     * layout, or the build fails here.
     */
    public static final class ViewIds {
        public static final int btn_again_liveness = R.id.btn_again_liveness;
        public static final int btn_submit = R.id.btn_submit;
        public static final int et_join_desc = R.id.et_join_desc;
        public static final int fl_surface_liveness = R.id.fl_surface_liveness;
        public static final int frv_liveness = R.id.frv_liveness;
        public static final int rv_upload_album = R.id.rv_upload_album;
        public static final int title_bar = R.id.title_bar;
        public static final int tv_event_desc = R.id.tv_event_desc;
        public static final int tv_face_tips = R.id.tv_face_tips;
        public static final int tv_input_count = R.id.tv_input_count;
    }
}

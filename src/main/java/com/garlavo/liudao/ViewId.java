/*
 * Holds ids for the team and user card screens, which have a QR code and a share button. Its
 * nested class is named id, so callers write ViewId.id.name in the same shape as R.id.name. Each
 * field copies the R.id of the same name.
 */
package com.garlavo.liudao;

/**
 * The view ids under the names the screens use; each holds the value of the R.id of the same name.
 */
public final class ViewId {
    /**
     * The lowercase class name mirrors R's nested id class; renaming it changes every caller's
     * reference.
     */
    public static final class id {
        public static final int btn_share = R.id.btn_share;
        public static final int iv_qr_code = R.id.iv_qr_code;
        public static final int iv_team_cover = R.id.iv_team_cover;
        public static final int iv_user_avatar = R.id.iv_user_avatar;
        public static final int iv_user_sex = R.id.iv_user_sex;
        public static final int ll_qr_code = R.id.ll_qr_code;
        public static final int tv_team_city = R.id.tv_team_city;
        public static final int tv_team_content = R.id.tv_team_content;
        public static final int tv_team_date = R.id.tv_team_date;
        public static final int tv_team_person = R.id.tv_team_person;
        public static final int tv_team_theme = R.id.tv_team_theme;
        public static final int tv_team_tip = R.id.tv_team_tip;
        public static final int tv_user_city = R.id.tv_user_city;
        public static final int tv_user_job = R.id.tv_user_job;
        public static final int tv_user_name = R.id.tv_user_name;
        public static final int tv_user_year = R.id.tv_user_year;
    }
}

/*
 * Holds a nullable list of nested User records together with an optional button_text string.
 */
package com.garlavo.liudao.model.entity

data class UserBannerEntity(val list: ArrayList<User>?, val button_text: String?) {

    /**
     * Only distance, album_auth and has_video are non-null; every other User field may be null.
     */
    data class User(val headimg: String?,
                    val nickname: String?,
                    val year: String?,
                    val city_name: String?,
                    val distance: Double,
                    val job_name: String?,
                    val height: String?,
                    val text: String?,
                    val album_auth: Int,
                    val has_video: Int)
}

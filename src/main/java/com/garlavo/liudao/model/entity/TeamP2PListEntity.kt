/*
 * Holds one team list entry as a data record, with a nested record for refusal reasons; most
 * fields are read-only.
 */
package com.garlavo.liudao.model.entity

/**
 * equals and hashCode use every constructor field, including the var left_time, so changing it
 * changes both.
 */
data class TeamP2PListEntity(
    val p2p_id: String?,
    val invitor: String?,
    val invitor_headimg: String?,
    val invitee: String?,
    val invitee_headimg: String?,
    val date_time: String?,
    val date_time_unix: Long,
    val city_id: String?,
    val city_name: String?,
    val theme_id: Int,
    val theme: String?,
    val gift_num: Int,
    val team_status: Int,
    val team_status_desc: String?,
    val team_status_action: String?,
    val desc: String?,
    var left_time: Long,
    val refuse_reason: ArrayList<RefuseReason>?,
    val is_reported: Int,
    val show_banner: Int,
    val client_msg_ids: ArrayList<String>?,
    val history_cancel_teamp2p: Int,
    val type: Int
) {
    /**
     * isSelected is a var that also counts toward equality.
     */
    data class RefuseReason(val id: Int, val text: String?, var isSelected: Boolean)
}

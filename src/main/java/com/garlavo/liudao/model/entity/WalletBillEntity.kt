/*
 * Holds one wallet bill entry, with equals, hashCode and copy built from all eight fields.
 */
package com.garlavo.liudao.model.entity

/**
 * Only cg_type and sex are non-null Ints, and every other field is a nullable String.
 */
data class WalletBillEntity(val log_id: String?,
                            val create_time: String?,
                            val cg_type: Int,
                            val change: String?,
                            val related_user: String?,
                            val headimg: String?,
                            val sex: Int,
                            val remark: String?)

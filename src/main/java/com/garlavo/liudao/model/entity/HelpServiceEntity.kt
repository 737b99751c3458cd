/*
 * Holds one nullable accid string, with value equality from the data class.
 */
package com.garlavo.liudao.model.entity

data class HelpServiceEntity(
        val accid: String?
)

/*
 * Holds an auto_pass integer as a subtype of GlobalFilterEntity.
 */
package com.garlavo.liudao.model.entity

data class ChannelCheckEntity(
        val auto_pass: Int
) : GlobalFilterEntity()

/*
 * Holds two integer fields and a text string that may be null, all read-only.
 */
package com.garlavo.liudao.model.entity

data class ScreenshotBackEntity(
        val screenshot_num: Int,
        val read_destroy_num: Int,
        val text: String?
)

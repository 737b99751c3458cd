/*
 * Holds a video's nullable url with its width, height, rotate and duration values.
 */
package com.garlavo.liudao.model.entity

data class VideoInfoEntity(val url: String?, val width: Int, val height: Int, val rotate: Int,
                           val duration: Long)

/*
 * Holds a face detection result as an Int gender code and a Double probability.
 */
package com.garlavo.liudao.model.entity

data class FaceDetectEntity(
    val gender:Int,
    val probability:Double
)

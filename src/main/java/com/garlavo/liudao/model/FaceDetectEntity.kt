/*
 * Holds a detected gender code together with a probability value.
 */
package com.garlavo.liudao.model

data class FaceDetectEntity(val gender: Int, val probability: Double)

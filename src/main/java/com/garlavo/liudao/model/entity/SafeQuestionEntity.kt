/*
 * Read-only pairing of an integer id with a question string that may be null.
 */
package com.garlavo.liudao.model.entity

data class SafeQuestionEntity(
        val id: Int,
        val question: String?
)

/*
 * Holds a single nullable message id, compared by value like any data class.
 */
package com.garlavo.liudao.event

data class PrivateMsgReadEvent(
        val messageId: String?
)

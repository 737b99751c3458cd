/*
 * Event object holding one nullable message id; data-class equality compares instances by that id.
 */
package com.garlavo.liudao.model.event

data class PrivateMsgReadEvent(val messageId: String?)

/*
 * Carries a single task id string, which may be null.
 */
package com.garlavo.liudao.model

data class BreakPublishBack(val task_id:String?)

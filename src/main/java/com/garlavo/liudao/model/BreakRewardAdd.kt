/*
 * Carries a single order id string, which may be null.
 */
package com.garlavo.liudao.model

data class BreakRewardAdd(val order_id:String?)

/*
 * Holds greeting state; is_greet and greet_content can be reassigned, and greet_list may be null.
 */
package com.garlavo.liudao.model.entity

data class GreetInfoEntity(
    var is_greet:Int,
    var greet_content:String?,
    val greet_list:ArrayList<String>?
)

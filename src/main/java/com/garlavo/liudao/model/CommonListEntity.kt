/*
 * Wraps one list of any element type; the list itself may be null.
 */
package com.garlavo.liudao.model

data class CommonListEntity<E>(
    var list: List<E>?
)

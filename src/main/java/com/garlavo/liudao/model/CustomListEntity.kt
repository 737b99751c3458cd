/*
 * Carries a single nullable accid value as its only field.
 */
package com.garlavo.liudao.model

data class CustomListEntity(val accid: String?)

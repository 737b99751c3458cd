/*
 * Holds one tip's tip_id, text and url, each possibly null.
 */
package com.garlavo.liudao.model

data class HomeTipsEntity(val tip_id: String?, val text: String?, val url: String?)

/*
 * Holds an id, a nullable url and a mutable using value.
 */
package com.garlavo.liudao.model

data class ReplaceBgEntity(
        val id: Int,
        val url: String?,
        var using: Int
) {
}

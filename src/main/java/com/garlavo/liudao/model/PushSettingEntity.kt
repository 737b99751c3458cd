package com.garlavo.liudao.model

/**
 * Every field is an Int flag; mute uses 0 for normal and 1 for do-not-disturb, while the rest use
 * 1 to receive.
 */
data class PushSettingEntity(
        val mute: Int,       // 0：正常开启 1：勿扰模式
        val interact: Int,   // 0：不接收 1:接收
        val income: Int,     // 0：不接收 1:接收
        val impression: Int, // 0：不接收 1:接收
        val request: Int,    // 0：不接收 1:接收
        val system: Int,     // 0：不接收 1:接收
        val team: Int,       // 0：不接收 1:接收
        val ice: Int         // 0：不接收 1:接收
)

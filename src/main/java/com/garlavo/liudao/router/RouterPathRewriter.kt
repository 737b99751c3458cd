/*
 * Sends the user home path to the home2 route when the app config's display.home_b is 1. Any other
 * path, or a missing config, is returned unchanged.
 */
package com.garlavo.liudao.router

import com.garlavo.liudao.LiuDaoApplication
import com.renvafen.router.PathRewriter

/**
 * 这里重写了我的首页界面
 * home_b : 1
 */
class RouterPathRewriter : PathRewriter {
    override fun rewrite(path: String): String {
        if ("liudao://user/home" == path){
            val display = LiuDaoApplication.instance.appConfig?.display
            if (display != null && display.home_b == 1){
                return "liudao://user/home2"
            }
        }
        return path
    }
}

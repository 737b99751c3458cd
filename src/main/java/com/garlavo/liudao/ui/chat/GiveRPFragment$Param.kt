/*
 * Copies the "user_id" argument into the fragment's userId during router injection.
 */
package com.garlavo.liudao.ui.chat

import com.renvafen.router.ParamBinder

class `GiveRPFragment$Param` : ParamBinder {

    override fun bindParam(o: Any?) {
        val fragment = o as GiveRPFragment
        fragment.userId = fragment.arguments!!.getString("user_id")
    }
}

/*
 * Copies the fragment's "break_id" argument into the target BreakDetailFragment's breakId.
 */
package com.garlavo.liudao.ui.breaks

import com.renvafen.router.ParamBinder

class `BreakDetailFragment$Param` : ParamBinder {
    override fun bindParam(target: Any) {
        (target as BreakDetailFragment).apply {
            breakId = arguments!!.getString("break_id")
        }
    }
}

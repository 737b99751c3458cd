/*
 * Declares a fragment built on MVVMFragment that also listens for clicks; its factory attaches the
 * given Bundle as arguments.
 */
package com.garlavo.liudao.ui.dynamic

import android.os.Bundle
import android.view.View
import com.garlavo.liudao.base.MVVMFragment

class UserHomeFragment : MVVMFragment(), View.OnClickListener {

    companion object {
        /**
         * 创建该Fragment实例
         */
        fun newInstance(args: Bundle): UserHomeFragment = UserHomeFragment().also {
            // Arguments set here are kept by Android when it recreates the fragment.
            it.arguments = args
        }
    }

}

/*
 * Lets the user edit a self-introduction, prefilled from the cached user info, with a live
 * character counter, and returns the trimmed text to the previous screen. The saved text is filled
 * in only after the enter animation ends. The listeners are wired in viewCreate. The right title
 * action checks the input, sends it back as a fragment result and pops this screen.
 */
package com.garlavo.liudao.ui.person

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.AppRes.ViewIds
import com.garlavo.liudao.R
import com.garlavo.liudao.LocalDataCache
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.AppTitleBar
import io.reactivex.functions.Consumer

class MyIntroduceFragment : BaseFragment() {

    companion object

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_introduce
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The sentence from LocalDataCache.userInfoTable is loaded here rather than in viewCreate,
        // so it appears once the enter transition is over.
        view?.findViewById<EditText>(ViewIds.et_user_sign)?.setText(LocalDataCache.userInfoTable.sentence)
        // Puts the caret after the loaded text. For example, a 12-character sentence leaves the
        // cursor at position 12.
        view?.findViewById<EditText>(ViewIds.et_user_sign)?.setSelection(view?.findViewById<EditText>(ViewIds.et_user_sign)?.text?.length!!)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        view?.findViewById<AppTitleBar>(ViewIds.title_bar)?.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pop()
            }
        })

        view?.findViewById<EditText>(ViewIds.et_user_sign)?.apply {
            // Every text change rewrites the counter as the current length over 160. For example,
            // typing 37 characters shows 37/160.
            RxTextView.textChanges(this).subscribe(object : Consumer<CharSequence> {
                override fun accept(charSequence: CharSequence) {
                    view?.findViewById<TextView>(ViewIds.tv_input_count)?.text = "${charSequence.length}/160"
                }
            })
        }

        view?.findViewById<AppTitleBar>(ViewIds.title_bar)?.setRightTitleClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val userSign = view?.findViewById<EditText>(ViewIds.et_user_sign)?.text?.toString()?.trim()
                // After trimming, empty or whitespace-only input stops here with a toast, and the
                // screen stays open.
                if (userSign?.length == 0) {
                    ToastUtils.show(mContext, "请输入自我介绍")
                    return
                }
                val intent = Bundle()
                intent.putString("user_sign", userSign)
                // The caller receives RESULT_OK with the trimmed text under the key "user_sign"
                // before pop closes this screen.
                setFragmentResult(Activity.RESULT_OK, intent)
                pop()
            }
        })

    }


}

/*
 * Screen for editing an auto-reply text along with a private toggle and an on/off toggle. initView
 * wires the click listeners and a text watcher, and loadData asks the view model for the saved
 * setting, which then fills the form through autoReplyData. Save sends the trimmed text and both
 * toggles, then either eventLiveData or messageLiveData hides the loading indicator and shows a
 * toast.
 */
package com.garlavo.liudao.ui.setting

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.R
import com.garlavo.liudao.base.LifecycleFragment
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_auto_reply.*

class AutoReplyFragment : LifecycleFragment<SettingViewModel>(), View.OnClickListener {

    override fun onClick(v: View) {
        when (v.id) {
            // Toggle state lives only in each view's selected flag, which is read back when
            // saving.
            R.id.fl_auto_reply -> {
                fl_auto_reply.isSelected = !fl_auto_reply.isSelected
            }

            R.id.fl_set_private -> {
                fl_set_private.isSelected = !fl_set_private.isSelected
            }

            R.id.iv_title_back -> {
                pop()
            }

            R.id.tv_right_title -> {
                // Trimmed here, so text made only of spaces saves as empty even though the button
                // was enabled by the untrimmed length.
                val replyContent = et_reply_content.text.toString().trim()
                hostActivity.showLoading()
                // Selected toggles are sent as 1 and unselected ones as 0.
                viewModel.saveAutoReply(
                        replyContent,
                        if (fl_set_private.isSelected) 1 else 0,
                        if (fl_auto_reply.isSelected) 1 else 0)
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        iv_title_back.setOnClickListener(this)
        tv_right_title.setOnClickListener(this)
        fl_set_private.setOnClickListener(this)
        fl_auto_reply.setOnClickListener(this)
        RxTextView.textChanges(et_reply_content)
                .subscribe {
                    // Shows the current length over 200; for example, 37 characters gives
                    // "37/200".
                    tv_input_count.text = String.format("%1\$s/200", it.length)
                    tv_right_title.isEnabled = it.isNotEmpty()
                }
    }


    override fun loadData(savedInstanceState: Bundle?) {
        super.loadData(savedInstanceState)
        viewModel.loadAutoReply()
    }

    override fun dataObserver() {
        viewModel.autoReplyData?.observe(this, Observer {
            it?.run {
                et_reply_content.setText(reply_text)
                // Moves the cursor to the end of the loaded text.
                et_reply_content.setSelection(et_reply_content.length())
                // Only a value of exactly 1 selects a toggle, and any other value clears it.
                fl_set_private.isSelected = is_private == 1
                fl_auto_reply.isSelected = status == 1
            }
        })

        viewModel.eventLiveData.observe(this, Observer {
            // Any emitted event counts as success, so the screen closes after the toast.
            hostActivity.hideLoading()
            UiUtils.showToast(hostContext, "保存成功")
            pop()
        })

        viewModel.messageLiveData.observe(this, Observer {
            hostActivity.hideLoading()
            UiUtils.showToast(hostContext, it)
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_auto_reply
    }
}

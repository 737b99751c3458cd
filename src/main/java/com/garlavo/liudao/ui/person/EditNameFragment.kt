/*
 * Edits the user's nickname. The field is prefilled from the cached user info, every text change
 * is checked through the view model, and tapping the title bar's right title submits the trimmed
 * text. Results come back on three live data streams: a status that drives the error line and the
 * save title, a success event that closes the screen, and a message shown as a toast.
 */
package com.garlavo.liudao.ui.person

import android.arch.lifecycle.Observer
import android.os.Bundle
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.setVisible
import com.renvafen.router.annotation.Route
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_edit_name.*
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType

@Route(path = "liudao://edit/name")
class EditNameFragment : LifecycleFragment<NicknameViewModel>() {

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener { goBack() }
        // The check and the counter both run on each emitted text, including the prefilled
        // nickname. The counter shows the length out of 8, but nothing here caps the input.
        RxTextView.textChanges(et_user_name)
                .subscribe {
                    viewModel.checkNickname(it.toString())
                    tv_input_count.text = "${it.length}/8"
                }
        title_bar.setRightTitleClickListener {
            var nickname = et_user_name.text.toString().trim()
            // Blank or whitespace-only input only shows a toast and sends no update.
            if (nickname.isEmpty())
                UiUtils.showToast(mContext, "请输入你的昵称")
            else {
                // Whichever answer arrives first, the success event or a message, hides this
                // loading indicator.
                mActivity.showLoading()
                viewModel.updateNickname(nickname)
            }
        }
    }

    override fun initView() {
        // status 1: nickname already taken; 1 or 2 hides the save button
        viewModel.nicknameStatus.observe(this, Observer {
            tv_name_failure.setVisible(it == 1)
            tv_name_failure.text = if (it == 1) "昵称已经被注册，请换一个" else ""
            title_bar.setRightTitle(if (it in 1..2) "" else getString(R.string.btn_save))
        })
        viewModel.eventLiveData.observe(this, Observer { mActivity.hideLoading();goBack() })
        viewModel.messageLiveData.observe(this, Observer {
            mActivity.hideLoading()
            UiUtils.showToast(mContext, it)
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        val nickname = LocalDataCache.userInfoTable.nickname
        et_user_name.setText(nickname)
        // Places the cursor after the prefilled text.
        et_user_name.setSelection(et_user_name.text.length)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_name
    }

    /**
     * Registers this fragment in the route map under the same path as its annotation.
     */
    class Route : RouteRegister {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.of(RouteType.FRAGMENT, EditNameFragment::class.java, "liudao://edit/name")
            routeMap[meta.path] = meta
        }
    }
}

/*
 * Screen for editing the user's self-introduction text. initData asks the view model to load the
 * saved text, and the sentence observer puts it in the EditText. A live counter shows how many
 * characters have been typed. Tapping the right title sends the trimmed text to updateSentence
 * after showing a loading indicator. Both outcome observers dismiss that indicator: eventLiveData
 * also closes the screen, while messageLiveData shows a toast and leaves the user on the screen to
 * retry.
 */
package com.garlavo.liudao.ui.person

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.R
import com.garlavo.liudao.AppResources.ViewIds
import com.garlavo.liudao.base.LifecycleFragment
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AppTitleBar

class EditSignFragment : LifecycleFragment<SentenceViewModel>() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        requireView().findViewById<AppTitleBar>(ViewIds.title_bar).setLeftLayoutClickListener {
            popBack()
        }
        RxTextView.textChanges(requireView().findViewById(ViewIds.et_user_sign))
            .subscribe {
                // The counter uses the untrimmed length, so 12 typed characters with surrounding
                // spaces still show "12/160".
                requireView().findViewById<TextView>(ViewIds.tv_input_count).text = String.format("%1\$s/160", it.length)
            }


        requireView().findViewById<AppTitleBar>(ViewIds.title_bar)
            .setRightTitleClickListener {
            val inputSign = requireView().findViewById<EditText>(ViewIds.et_user_sign).text.toString().trim()
            // Whitespace-only input trims to empty, so it shows a toast and sends no request.
            if (inputSign.isEmpty()) {
                UiUtils.showToast(context, "请输入自我介绍")
                return@setRightTitleClickListener
            }
            // The loading indicator opened here is dismissed only by the eventLiveData or
            // messageLiveData observer.
            mActivity.showLoading()
            viewModel.updateSentence(inputSign)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        viewModel.loadSentence()
    }

    override fun initObserver() {

        viewModel.sentence.observe(this, Observer { sentence ->
            val editText = requireView().findViewById<EditText>(ViewIds.et_user_sign)
            editText.setText(sentence)
            // setText would otherwise leave the cursor at the start. Setting the text also fires
            // textChanges, so the counter updates to the loaded length.
            editText.setSelection(editText.text.length)
        })

        viewModel.eventLiveData.observe(this, Observer {
            mActivity.dismissLoading()
            popBack()
        })

        viewModel.messageLiveData.observe(this, Observer {message ->
            mActivity.dismissLoading()
            UiUtils.showToast(context, message)
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_sign
    }

    class Route : RouteRegistry {
        override fun registerRoute(map: MutableMap<String, RouteMeta>) {
            // The route is keyed by its own path, so registering another route with the same path
            // would replace this one.
            RouteMeta.of(RouteType.FRAGMENT, EditSignFragment::class.java, "liudao://edit/sign").also {
                map[it.path] = it
            }
        }
    }
}

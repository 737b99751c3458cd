/*
 * Shows a security-question screen in one of two modes chosen by businessType: a value of 0 or
 * more verifies the stored question's answer, and a negative value picks a question and saves a
 * new answer. Param copies the route arguments into the two fields, and initView triggers that
 * through Router inject before it reads businessType. The view model loads the question, gets the
 * submitted answer, and then fires eventLiveData, whose handler acts according to businessType.
 */
package com.garlavo.liudao.ui.setting

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.R
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.model.entity.SafeQuestionEntity
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.setVisible
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteRegister
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_gesture_secure.*

class GestureSecureFragment : LifecycleFragment<SettingViewModel>(), View.OnClickListener {
    @JvmField
    var businessType: Int = 0
    @JvmField
    var gesturePwd: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_gesture_secure
    }

    override fun initView(saveIntanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener { pop() }
        // Must run before the businessType checks below; otherwise the field still holds 0 and the
        // screen would always take the verify branch.
        Router.getInstance().inject(this)
        tv_refresh_question.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
        // The submit button stays disabled until the answer box holds at least one character.
        RxTextView.textChanges(et_safe_answer).subscribe { sequence -> btn_submit.isEnabled = sequence.isNotEmpty() }
        title_bar.setTitle(if (businessType >= 0) "验证密保" else "设置密保")

        tv_safe_tips.text = if (businessType >= 0) "通过密码保护验证，以重设手势密码" else "当忘记手势密码时，密码保护是唯一找回途径"
        // A different question can only be requested while setting up; verify mode keeps the
        // question loaded by loadSafeQuestionDetail.
        tv_refresh_question.setVisible(businessType < 0)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        if (businessType >= 0) {
            viewModel.loadSafeQuestionDetail()
        } else {
            viewModel.loadSafeQuestion()
        }
    }

    override fun initObserver() {
        viewModel.safeQuestionData.observe(this@GestureSecureFragment, Observer<SafeQuestionEntity?> { safeQuestionEntity ->
            tv_safe_question.text = safeQuestionEntity?.question
            // The tag stores the question id so onClick can send it back; it becomes null when the
            // entity is null.
            tv_safe_question.tag = safeQuestionEntity?.id
        })
        viewModel.eventLiveData.observe(this@GestureSecureFragment, Observer { obj ->
            hostActivity.hideLoading()
            // A result of 0 broadcasts success, 1 turns the gesture lock off, and 2 replaces this
            // screen with gesture creation using business_type 1. Any other value, which includes
            // the default -1, turns the gesture lock on and stores gesturePwd from the arguments.
            when (businessType) {
                0 -> {
                    RxBus.getInstance().post("gesture_secure_success")
                    pop()
                }
                1 -> {
                    UserPrefs.instance?.gestureOpen = false
                    RxBus.getInstance().post("gesture_open_change")
                    pop()
                }
                2 -> {
                    Router.getInstance().buildBundleRequest("liudao://gesture/create")
                            .withInt("business_type", 1)
                            .withNavigator(FragmentRouter(this@GestureSecureFragment).setReplace(true))
                            .navigation()
                }
                else -> {
                    UserPrefs.instance?.gestureOpen = true
                    UserPrefs.instance?.gesturePassword = gesturePwd
                    UiUtils.showToast(mContext, "设置成功")
                    RxBus.getInstance().post("gesture_open_change")
                    pop()
                }
            }
        })
        // Failures and server messages also end the loading state, so the spinner never stays up
        // after a reply.
        viewModel.messageLiveData.observe(this@GestureSecureFragment, Observer { msg ->
            hostActivity.hideLoading()
            UiUtils.showToast(mContext, msg)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View) {

        when (v.id) {
            R.id.tv_refresh_question -> {
                //换一个问题
                viewModel.loadSafeQuestion()
            }
            R.id.btn_submit -> {
                //提交答案
                val questionId = tv_safe_question.tag as Int?
                val answer = et_safe_answer.text.toString().trim()
                hostActivity.showLoading()
                // Verify mode sends only the answer, while setup mode also sends the chosen
                // question id.
                when {
                    businessType >= 0 -> viewModel.requestAnswer(answer)
                    else -> viewModel.requestSafeAnswer(questionId, answer)
                }
            }
        }
    }

    class Route : RouteRegister {
        override fun registerRoute(map: MutableMap<String, RouteMeta>) {
            // Maps the path to this fragment so Router can open it.
            var routeMeta = RouteMeta.of(RouteType.FRAGMENT, GestureSecureFragment::class.java, "liudao://gesture/secure")
            map[routeMeta.path] = routeMeta
        }

    }

    class Param : ParamBinder {
        override fun bindParam(host: Any?) {
            val fragment = host as GestureSecureFragment
            val bundle = fragment.arguments
            // If there are no arguments or no business_type key, the value is -1, which selects
            // setup mode.
            val businessType: Int = bundle?.getInt("business_type", -1) ?: -1
            val gesturePwd = bundle?.getString("gesture_pwd")
            fragment.businessType = businessType
            fragment.gesturePwd = gesturePwd
        }
    }
}

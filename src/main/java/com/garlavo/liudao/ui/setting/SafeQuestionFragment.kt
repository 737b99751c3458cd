/*
 * Shows a security question and either checks the user's answer against a saved question or saves
 * a new question and answer, depending on the "business_type" argument. viewCreate reads the
 * arguments and wires the views. onEnterAnimationEnd asks EventSettingViewModel to load or refresh
 * the question, and the submit button sends the trimmed answer to it. onPresenterReady observes
 * the question, the submit result and error messages, and the result handler decides where to
 * navigate. Each method first calls PatchProxy with changeQuickRedirect and skips its own body
 * when that call reports isSupported.
 */
package com.garlavo.liudao.ui.setting

import android.os.Bundle
import android.view.View
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.R
import com.renvafen.utils.UiUtils
import com.garlavo.liudao.ViewUtils
import com.garlavo.liudao.base.BasePresenter
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.base.MVVMFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.model.entity.SafeQuestionEntity
import com.renvafen.utils.ToastUtils
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_safe_question.*

class SafeQuestionFragment : MVVMFragment(), View.OnClickListener {

    // changeQuickRedirect is the one field passed to every PatchProxy.proxy call in this class,
    // including the calls inside the anonymous callbacks.
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        /**
         * The bundle should carry "business_type", and may carry "business_action" and
         * "gesture_pwd"; viewCreate reads all three.
         */
        fun newInstance(args: Bundle): SafeQuestionFragment {
            val result: PatchProxyResult = PatchProxy.proxy(arrayOf(args), this, changeQuickRedirect, false, 7466, arrayOf(Bundle::class.java), SafeQuestionFragment::class.java)
            if (result.isSupported) {
                return result.result as SafeQuestionFragment
            }
            val fragment = SafeQuestionFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // 1 = verify the saved question, otherwise a new question is set
    private var businessType: Int = 0
    // businessAction is read only in verify mode: 1 turns the gesture lock off, 2 moves on to
    // creating a new gesture, and any other value posts "safe_question_success".
    private var businessAction: Int = 0
    // gesturePwd is written to UserPrefs only after a new question is saved; it is null when the
    // argument is absent.
    private var gesturePwd: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_safe_question
    }

    override fun onClick(view: View) {
        if (PatchProxy.proxy(arrayOf(view), this, changeQuickRedirect, false, 7461, arrayOf(View::class.java), Void.TYPE).isSupported) {
            return
        }
        when (view.id) {
            R.id.tv_refresh_question -> {
                presenter<EventSettingViewModel>()?.refreshQuestion()
            }
            R.id.btn_submit -> {
                // The tag comes from entity.id in the question observer, so it stays null until a
                // question has arrived.
                val questionId = tv_safe_question.tag as Int?
                val answer = et_safe_answer.text.toString()
                // The button is enabled by the untrimmed text, so an answer made only of spaces is
                // sent as an empty string.
                val trimAnswer = answer.trim()
                // This loading indicator is dismissed only by the submitResult or errorMessage
                // observers.
                fragmentActivity.showLoading()
                // Verify mode sends no question id, only the answer.
                if (businessType == 1) {
                    presenter<EventSettingViewModel>()?.verifyAnswer(trimAnswer)
                } else {
                    presenter<EventSettingViewModel>()?.submitAnswer(questionId, trimAnswer)
                }
            }
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        if (PatchProxy.proxy(arrayOf(savedInstanceState), this, changeQuickRedirect, false, 7460, arrayOf(Bundle::class.java), Void.TYPE).isSupported) {
            return
        }

        super.onEnterAnimationEnd(savedInstanceState)

        // In verify mode the saved question is loaded, and the refresh button is hidden (see the
        // end of viewCreate).
        if (businessType == 1) {
            presenter<EventSettingViewModel>()?.loadQuestion()
        } else {
            //每次进入，都需要拉新的问题下来
            presenter<EventSettingViewModel>()?.refreshQuestion()
        }

    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        if (PatchProxy.proxy(arrayOf(savedInstanceState), this, changeQuickRedirect, false, 7459, arrayOf(Bundle::class.java), Void.TYPE).isSupported) {
            return
        }

        setStatusBarColor(R.color.title_bar_color)

        title_bar.setLeftLayoutClickListener(View.OnClickListener {
            pop()
        })
        // getInt returns 0 for a missing key, so a bundle without "business_type" runs in set
        // mode.
        businessType = arguments.getInt("business_type")
        businessAction = arguments.getInt("business_action")
        gesturePwd = arguments.getString("gesture_pwd")
        tv_refresh_question.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
        // RxTextView.textChanges emits the current text as soon as it is subscribed, so the submit
        // button starts disabled while the answer field is empty.
        RxTextView.textChanges(et_safe_answer).subscribe(object : Consumer<CharSequence> {
            override fun accept(sequence: CharSequence) {
                onTextChanged(sequence)
            }

            fun onTextChanged(sequence: CharSequence) {
                if (PatchProxy.proxy(arrayOf(sequence), this, changeQuickRedirect, false, 7474, arrayOf(CharSequence::class.java), Void.TYPE).isSupported) {
                    return
                }

                btn_submit.isEnabled = sequence.isNotEmpty()
            }
        })

        title_bar.setTitle(if (businessType == 1)
            "验证密保"
        else
            "设置密保")

        tv_safe_tips.text = if (businessType == 1)
            "通过密码保护验证，以重设手势密码"
        else
            "当忘记手势密码时，密码保护是唯一找回途径"

        // A saved question can't be swapped while verifying, so refresh is offered only in set
        // mode.
        ViewUtils.setVisible(tv_refresh_question, businessType != 1)
    }

    // createPresenter returns this model, which lets the presenter<EventSettingViewModel>()
    // lookups elsewhere resolve to it.
    fun createViewModel(): EventSettingViewModel {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 7457, arrayOf(), EventSettingViewModel::class.java)
        if (result.isSupported) {
            return result.result as EventSettingViewModel
        }
        return EventSettingViewModel(context)
    }

    override fun createPresenter(): BasePresenter? {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 7458, arrayOf(), BasePresenter::class.java)
        if (result.isSupported) {
            return result.result as BasePresenter
        }
        return createViewModel()
    }

    // Only delegates to the superclass after the patch check.
    override fun onDestroyView() {
        if (PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 7465, arrayOf(), Void.TYPE).isSupported) {
            return
        }

        super.onDestroyView()
    }

    // Observers are registered once the presenter exists. If presenter() returns null, observe
    // receives a null source.
    override fun onPresenterReady() {
        if (PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 7462, arrayOf(), Void.TYPE).isSupported) {
            return
        }

        super.onPresenterReady()

        observe(presenter<EventSettingViewModel>()?.question(), object : DataCallback<SafeQuestionEntity> {
            override fun onChanged(entity: SafeQuestionEntity?) {
                if (PatchProxy.proxy(arrayOf(entity), this, changeQuickRedirect, false, 7468, arrayOf(SafeQuestionEntity::class.java), Void.TYPE).isSupported) {
                    return
                }

                // A null entity clears both text and tag, so a later submit sends a null question
                // id.
                tv_safe_question.text = entity?.question
                tv_safe_question.tag = entity?.id
            }
        })

        observe(presenter<EventSettingViewModel>()?.submitResult, object : DataCallback<Any> {
            override fun onChanged(o: Any?) {
                if (PatchProxy.proxy(arrayOf(o), this, changeQuickRedirect, false, 7469, arrayOf(Any::class.java), Void.TYPE).isSupported) {
                    return
                }

                // In verify mode with businessAction 2, for example, a GestureCreateFragment with
                // business_type 1 replaces this screen through startWithPop.
                fragmentActivity.dismissLoading()
                if (businessType == 1) {
                    when (businessAction) {
                        1 -> {
                            UserPrefs.instance?.gestureOpen = false
                            RxBus.getInstance().post("gesture_open_change")
                            pop()
                        }
                        2 -> {
                            val bundle = Bundle()
                            bundle.putInt("business_type", 1)
                            startWithPop(GestureCreateFragment.newInstance(bundle))
                        }
                        else -> {
                            RxBus.getInstance().post("safe_question_success")
                            pop()
                        }
                    }
                } else {
                    // In set mode the gesture lock is switched on and the password passed in is
                    // stored before listeners are told through "gesture_open_change".
                    UserPrefs.instance?.gestureOpen = true
                    UserPrefs.instance?.gesturePassword = gesturePwd
                    UiUtils.showToast(context, "设置成功")

                    RxBus.getInstance().post("gesture_open_change")
                    pop()
                }
            }
        })

        observe(presenter<EventSettingViewModel>()?.errorMessage, object : DataCallback<String> {
            override fun onChanged(s: String?) {
                if (PatchProxy.proxy(arrayOf(s), this, changeQuickRedirect, false, 7471, arrayOf(String::class.java), Void.TYPE).isSupported) {
                    return
                }

                // On error the screen stays open after the toast, so the user can edit the answer
                // and submit again.
                fragmentActivity.dismissLoading()
                UiUtils.showToast(context, s)
            }
        })
    }
}

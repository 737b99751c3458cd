/*
 * Edits the user's QQ number. The field is prefilled from the cached user info, and tapping the
 * title bar's right title opens a confirmation dialog before any update. Confirming shows a
 * loading indicator and calls the view model. Its success event hides the indicator and closes the
 * screen, while its message stream hides the indicator and shows a toast.
 */
package com.garlavo.liudao.ui.person

import android.arch.lifecycle.Observer
import android.os.Bundle
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.widget.CustomActionDialog
import com.renvafen.router.annotation.Route
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_edit_qq.*
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType

@Route(path = "liudao://edit/qq")
class EditQQFragment : LifecycleFragment<QqViewModel>() {

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener { goBack() }
        title_bar.setRightTitleClickListener {
            var qq = et_user_qq.text.toString().trim()
            // An empty number is rejected only when the cached sex2 value is 2. Otherwise an empty
            // trimmed value still reaches the dialog and can be submitted.
            if (LocalDataCache.sex2 == 2 && qq.isEmpty()) {
                UiUtils.showToast(mContext, "请输入您的QQ号")
            } else {
                // The update runs only from the positive button. Tapping outside the dialog
                // dismisses it without sending anything.
                CustomActionDialog(mContext).show3()
                        .setMessage("1个月只能修改3次QQ号，是否确认修改")
                        .setPositiveButton(getString(R.string.confirm), {
                            mActivity.showLoading()
                            viewModel.updateQq(qq)
                        })
                        .setCanceledOnTouchOutside(true)
                        .show()

            }
        }
    }

    override fun initView() {
        viewModel.eventLiveData.observe(this, Observer { mActivity.hideLoading();goBack() })
        viewModel.messageLiveData.observe(this, Observer {
            mActivity.hideLoading()
            UiUtils.showToast(mContext, it)
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        val qq = LocalDataCache.userInfoTable.qq
        et_user_qq.setText(qq)
        // Places the cursor after the prefilled number.
        et_user_qq.setSelection(et_user_qq.text.length)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_qq
    }

    /**
     * Registers this fragment under its annotated path, replacing any entry already stored for
     * that path.
     */
    class Route : RouteRegister {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.of(RouteType.FRAGMENT, EditQQFragment::class.java, "liudao://edit/qq")
            routeMap[meta.path] = meta
        }
    }
}

/*
 * Lets the user edit their WeChat ID. initData fills the field from LocalDataCache, and the title
 * bar's right action checks the input and asks for confirmation before passing the trimmed text to
 * WechatViewModel.updateWechat. The observers set up in initObserver then close the loading
 * indicator and either leave the screen or show a message.
 */
package com.garlavo.liudao.ui.person

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.widget.CustomActionDialog
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_edit_wechat.*

class EditWechatFragment : LifecycleFragment<WechatViewModel>() {

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener{ goBack() }
        title_bar.setRightTitleClickListener{
            val wechat = et_user_wechat.text.toString().trim()
            when{
                // Only when sex2 is 2 is an empty trimmed ID rejected; in every other case an
                // empty value still reaches the confirmation dialog.
                LocalDataCache.sex2 == 2 && wechat.isEmpty() -> {
                    UiUtils.showToast(context, "请输入您的微信号")
                }
                else -> {
                    //1个月只能修改3次
                    CustomActionDialog(context).show3()
                            .setMessage("1个月只能修改3次微信号，是否确认修改")
                            .setPositiveButton(getString(R.string.confirm),
                                    View.OnClickListener {
                                        // Whichever of the two observers in initObserver fires
                                        // dismisses the loading indicator shown here.
                                        hostActivity.showLoading()
                                        viewModel.updateWechat(wechat)
                                    })
                            .setCanceledOnTouchOutside(true).show()
                }
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        et_user_wechat.setText(LocalDataCache.userInfoTable.wechat)
        // Places the cursor after the prefilled text.
        et_user_wechat.setSelection(et_user_wechat.text.length)
    }

    override fun initObserver() {
        // Any emission is treated as success, so loading stops and the screen closes.
        viewModel.eventLiveData.observe(this, Observer {
            hostActivity.dismissLoading()
            goBack()
        })
        // The screen stays open, so the user can retry after reading the message.
        viewModel.messageLiveData.observe(this, Observer {
            hostActivity.dismissLoading()
            UiUtils.showToast(context, it)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    open class Route : RouteRegistry {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            val route = RouteMeta.of(RouteType.FRAGMENT, EditWechatFragment::class.java,
                    "liudao://edit/wechat")
            // The map is keyed by path, so another registration with the same path replaces this
            // one.
            routeMap.put(route.getPath(), route)
        }
    }

    override fun getLayoutId() = R.layout.fragment_edit_wechat
}

package com.garlavo.liudao.ui.login

import android.os.Bundle
import android.view.View
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.widget.CommonAlertDialog
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_apply_failure.*

class ApplyFailureFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_apply_failure
    }

    override fun initView(savedInstanceState: Bundle?) {
        val inviteEntity = LocalDataCache.applyInviteEntity
        // Pick the image that matches the screen's aspect ratio
        val imageUrl = if (ScreenUtils.isTallScreen(context)) {
            inviteEntity?.img_android_18_9
        } else {
            inviteEntity?.img_android_16_9
        }
        UiUtils.loadImageWithPlaceholder(context, iv_apply_image, imageUrl, R.drawable.list_item_place_photo)

        // Tapping outside does not close this dialog, so the user can leave it only through its
        // button, which broadcasts "user_logout" instead of closing the fragment itself.
        CommonAlertDialog(context).show2()
                .setTitle("未通过审核")
                .setMessage(inviteEntity?.tips_msg ?: "")
                .setPositiveButton("好的", LogoutListener)
                .setCanceledOnTouchOutside(false)
                .show()
    }

    // The listener keeps no state, so one shared object serves every dialog this fragment opens.
    private object LogoutListener : View.OnClickListener {
        override fun onClick(v: View?) {
            RxBus.getInstance().post("user_logout")
        }
    }

    // Registers this fragment's route with the router
    open class Route : RouteRegister {

        /**
         * The meta is stored under its own path key, so registering the same path a second time
         * replaces the earlier entry.
         */
        override fun registerRoute(arrayMap: MutableMap<String, RouteMeta>) {
            RouteMeta.of(RouteType.FRAGMENT,
                    ApplyFailureFragment::class.java,
                    "liudao://invite/failed").apply { arrayMap[path] = this }
        }
    }

}

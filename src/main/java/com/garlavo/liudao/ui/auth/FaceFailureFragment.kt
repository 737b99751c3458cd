package com.garlavo.liudao.ui.auth

import android.os.Bundle
import com.garlavo.liudao.R
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.router.FragmentRouter
import com.renvafen.router.ParamBinder
import com.renvafen.router.Router
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_face_failure.*

class FaceFailureFragment : LifecycleFragment<AuthViewModel>() {

    @JvmField
    var faceImages: ArrayList<String>? = null

    override fun getLayoutId(): Int  = R.layout.fragment_face_failure

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        Router.getInstance().inject(this)
        btn_again_liveness.setOnClickListener {
            pop()
        }

        btn_change_sex.setOnClickListener {
            Router.getInstance().buildRequest("liudao://select/sex")
                    .navigator(FragmentRouter(this)
                            .setTabIndex(2))
                    .navigate()
        }
        btn_manual_check.setOnClickListener {
            // This covers both cases: no list was bound, and the bound list is empty.
            if (faceImages.isNullOrEmpty()) {
                UiUtils.showToast(mContext, "未采集到人脸，请重新认证")
            } else {
                hostActivity.showProgressDialog()
                // If uploadViewModel is null the upload is skipped and the progress shown above is
                // never dismissed by these observers.
                viewModel.uploadViewModel?.uploadBase64Images(faceImages?: ArrayList())
            }
        }
    }

    override fun initObserver() {
        // If imageList is null, forEach is skipped and an empty string is passed to
        // updateUserInfo.
        viewModel.uploadViewModel?.imageList?.observe(this) { imageList ->
            val stringBuilder = StringBuilder()
            imageList?.forEach {
                // A comma goes only between items, so ["a","b","c"] becomes "a,b,c" with no
                // leading comma.
                if (stringBuilder.isEmpty()) {
                    stringBuilder.append(it)
                } else {
                    stringBuilder.append(",").append(it)
                }
            }
            viewModel.updateUserInfo(stringBuilder.toString())
        }

        viewModel.eventLiveData.observe(this) {
            hostActivity.dismissProgressDialog()
            // This navigation request is built with setReplace(true) on the router.
            Router.getInstance().buildRequest("liudao://submit/verify")
                    .navigator(FragmentRouter(this).setReplace(true))
                    .navigate()
        }

        viewModel.messageLiveData.observe(this) {
            hostActivity.dismissProgressDialog()
            UiUtils.showToast(mContext, it)
        }
    }

    // Returning true enables swipe-back on this screen.
    override fun isSwipeBackEnabled(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class Param: ParamBinder {
        override fun bindParam(`object`: Any?) {
            val faceFailureFragment = `object` as FaceFailureFragment
            // The `!!` throws when no arguments bundle is set. A missing "face_image" key leaves
            // faceImages null, and the manual check then only shows a toast.
            faceFailureFragment.faceImages = faceFailureFragment.arguments!!.getStringArrayList("face_image")
        }
    }

    class Route: RouteRegistry {
        override fun registerRoute(router: MutableMap<String, RouteMeta>) {
            val route = RouteMeta.of(RouteType.FRAGMENT, FaceFailureFragment::class.java, "liudao://face/failure")
            router[route.path] = route
        }
    }
}

/*
 * Shows the user's avatar and album verification state and lets them start face-liveness
 * verification or video verification. The view model comes from the parent fragment's page
 * provider, which is captured in onCreate. initData asks that view model to load the status and
 * privilege list. initView then observes userAuth, privileges, userAuthResult and messageLiveData
 * to redraw images, status tags and the main button. Each RxBus string event edits the cached
 * userAuth value in place, and later clicks read those edited fields to choose a route.
 */
package com.garlavo.liudao.ui.auth

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.RxUtils
import com.garlavo.liudao.adapter.AuthPrivilegeAdapter
import com.garlavo.liudao.adapter.AuthPagerAdapter
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.model.entity.AuthPrivilegeEntity
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.widget.AuthResultDialog
import com.garlavo.liudao.widget.CustomActionDialog
import com.garlavo.liudao.widget.FaceAuthDialog
import com.renvafen.router.Router
import com.renvafen.utils.UiUtils

/**
 * The fragment is its own click listener for btn_ai_auth and fl_video_auth, and initListener
 * registers it for both.
 */
class RealAuthFragment : LifecycleFragment<BaseViewModel>(), View.OnClickListener {

    /**
     * Created on first use in refreshWithLoading and reused afterwards. It is dismissed when a
     * user-auth result or a message arrives.
     */
    private var loadingDialog: FaceAuthDialog? = null
    /**
     * Holds the parent fragment, cast in onCreate. getPresenter reads it, so it must be set before
     * a view model is requested.
     */
    private lateinit var present: AuthPagerAdapter.AuthPageProvider

    /**
     * A single shared listener passed as the tip action of the result dialog. It opens the same
     * liveness route with business_type 1 that startAiAuth uses.
     */
    object FaceLivenessClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            Router.getInstance().buildBundleRequest("liudao://face/liveness")
                    .withInt("business_type", 1)
                    .withCallback(PostEventRouter())
                    .navigate()
        }
    }

    /**
     * Shows a blocking loading dialog, then calls loadUserAuth(authType) after 2000 ms. The answer
     * comes back through userAuthResult, whose observer closes the dialog, or through
     * messageLiveData, which also closes it.
     */
    private fun refreshWithLoading(authType: Int) {
        if (loadingDialog == null) {
            loadingDialog = FaceAuthDialog(context).buildDialog()
            // Neither an outside touch nor cancel closes the dialog, so it stays up until a result
            // or a message arrives.
            loadingDialog?.setCanceledOnTouchOutside(false)?.setCancelable(false)
        }

        loadingDialog?.show()

        requireView().postDelayed(object : Runnable {
            override fun run() {
                (viewModel as AuthViewModel).loadUserAuth(authType)
            }
        }, 2000)
    }

    private fun startAiAuth() {
        // If the album is not ready, the click does nothing in this fragment.
        if (!(viewModel as AuthViewModel).isAlbumReady()) {
            return
        }

        // has_face becomes 1 after a face_collect_success event. In that case the status is
        // re-queried with type 2 instead of opening liveness again.
        if ((viewModel as AuthViewModel).userAuth?.value?.has_face == 1) {
            refreshWithLoading(2)
            return
        }

        // No face has been collected yet, so the liveness screen opens. PostEventRouter is its
        // callback.
        Router.getInstance().buildBundleRequest("liudao://face/liveness")
                .withInt("business_type", 1)
                .withCallback(PostEventRouter())
                .navigate()

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_ai_auth -> {
                startAiAuth()
            }
            R.id.fl_video_auth -> {
                val authInfo = (viewModel as AuthViewModel).userAuth?.value
                val infoTable = LocalDataCache.userInfoTable
                // Example: video_auth_status -1 and album_auth 0 show a prompt asking for AI
                // verification first, and its button runs startAiAuth. If album_auth is 1 or the
                // video status is anything but -1, the video route opens with authInfo, which may
                // be null.
                if (authInfo?.video_auth_status == -1 && infoTable.album_auth != 1) {
                    CustomActionDialog(context)
                            .builder()
                            .setMessage("请先进行AI认证")
                            .setPositiveButton("AI认证", View.OnClickListener {
                                startAiAuth()
                            }).setCanceledOnTouchOutside(true).show()
                    return
                }
                Router.getInstance().buildBundleRequest("liudao://auth/video")
                        .withParcelable("auth_info", authInfo)
                        .withCallback(PostEventRouter())
                        .navigate()
            }
        }
    }

    /**
     * Returns the view model owned by the parent's page provider. Everywhere else in this fragment
     * it is cast to AuthViewModel.
     */
    override fun createViewModel(): BaseViewModel = getPresenter()

    override fun getLayoutId() = R.layout.fragment_real_auth

    override fun initView() {
        (viewModel as AuthViewModel).userAuth?.observe(this, Observer {
            // A null status is ignored and leaves the views unchanged.
            val authInfo = it ?: return@Observer
            val headStatus = authInfo.head_auth_status
            val infoTable = LocalDataCache.userInfoTable
            // Only status 1 loads the plain rounded image. Any other status passes an extra tint
            // value so the image looks different.
            if (headStatus == 1) {
                UiUtils.loadImageWithRoundTransform(context,
                        requireView().findViewById(R.id.iv_user_avatar),
                        infoTable.head_image, R.drawable.ic_user_avatar_default)
            } else {
                UiUtils.loadImageWithRoundAndTransform(context,
                        requireView().findViewById(R.id.iv_user_avatar),
                        infoTable.head_image, R.drawable.ic_user_avatar_default,
                        0x50000000)
            }

            val albumStatus = authInfo.album_auth_status
            if (albumStatus == 1) {
                UiUtils.loadImageWithRoundTransform(context,
                        requireView().findViewById(R.id.iv_album_cover),
                        authInfo.album_sample, R.drawable.ic_image_place_circle)
            } else {
                UiUtils.loadImageWithRoundAndTransform(context,
                        requireView().findViewById(R.id.iv_album_cover),
                        authInfo.album_sample, R.drawable.ic_image_place_circle,
                        0x50000000)
            }
            // Tags, status texts and button text follow the same two statuses.
            updateAuthStatus(headStatus, albumStatus)
        })

        (viewModel as AuthViewModel).privileges?.observe(this, Observer {
            // Every non-null emission builds a new adapter and layout manager.
            if (it != null) {
                bindPrivileges(it)
            }
        })

        // 认证结果
        // head_auth 用户头像认证状态
        // head_auth_status 用户头像认证状态 -1:未认证 0:待审核 1:通过 2:失败
        // album_auth 用户相册认证状态
        // album_auth_status 用户相册认证状态 -1:未认证 0:待审核 1:通过 2:失败
        (viewModel as AuthViewModel).userAuthResult?.observe(this, Observer {
            // The dialog is dismissed before the null check, so a null result still clears the
            // loading state.
            loadingDialog?.dismissDialog()

            it ?: return@Observer

            val infoTable = LocalDataCache.userInfoTable
            val headStatus = it.head_auth_status
            val albumStatus = it.album_auth_status
            // The summary dialog shows both statuses. Its tip appears when either status is 2
            // (failed), and the tip opens face liveness.
            AuthResultDialog(context)
                    .build()
                    .setAvatarUrl(infoTable.head_image)
                    .setAlbumCoverUrl(it.album_sample)
                    .setAvatarTagStatus(headStatus)
                    .setAvatarStatusText(headStatus)
                    .skipAvatarIndex(headStatus)
                    .setAlbumTagStatus(albumStatus)
                    .setAlbumStatusText(albumStatus)
                    .skipAlbumIndex(albumStatus)
                    .setTips(headStatus == 2 || albumStatus == 2, FaceLivenessClickListener)
                    .setAvatarStatusVisible(it.is_auth_head)
                    .setPositiveButton(getString(R.string.confirm))
                    .setCanceledOnTouchOutside(false)
                    .show()

            // This repeats the image and tag drawing done by the userAuth observer, so changes to
            // either should be kept in step.
            if (headStatus == 1) {
                UiUtils.loadImageWithRoundTransform(context,
                        requireView().findViewById(R.id.iv_user_avatar),
                        infoTable.head_image, R.drawable.ic_user_avatar_default)
            } else {
                UiUtils.loadImageWithRoundAndTransform(context,
                        requireView().findViewById(R.id.iv_user_avatar),
                        infoTable.head_image, R.drawable.ic_user_avatar_default,
                        0x50000000)
            }

            if (albumStatus == 1) {
                UiUtils.loadImageWithRoundTransform(context,
                        requireView().findViewById(R.id.iv_album_cover),
                        it.album_sample, R.drawable.ic_image_place_circle)
            } else {
                UiUtils.loadImageWithRoundAndTransform(context,
                        requireView().findViewById(R.id.iv_album_cover),
                        it.album_sample, R.drawable.ic_image_place_circle,
                        0x50000000)
            }
            updateAuthStatus(headStatus, albumStatus)

            // 存到本地
            infoTable.head_auth = if (headStatus == 1) 1 else 0
            // Pending and failed both store 0. The album_auth stored here is the value the
            // video-auth click checks before allowing the video route.
            infoTable.album_auth = if (it.album_auth_status == 1) 1 else 0
        })

        (viewModel as AuthViewModel).messageLiveData.observe(this, Observer {
            // Also stops the loading dialog, so a message reply ends the wait just as a result
            // does.
            UiUtils.showToast(context, it)
            loadingDialog?.dismissDialog()
        })
    }

    // 认证特权列表
    private fun bindPrivileges(list: java.util.ArrayList<AuthPrivilegeEntity>) {

        val adapter = AuthPrivilegeAdapter(context, list,
                R.layout.recycler_item_auth_privilege)

        // The privileges are laid out in three columns.
        val layoutManager = GridLayoutManager(context, 3)

        requireView().findViewById<RecyclerView>(R.id.rv_auth_privilege).layoutManager =
                layoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_auth_privilege).adapter = adapter
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The loads start after the base initialisation. Their results reach the views only
        // through the observers set in initView.
        super.initData(savedInstanceState)
        (viewModel as AuthViewModel).loadUserAuthStatus()

        (viewModel as AuthViewModel).buildPrivileges()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the parent fragment is null or does not implement AuthPageProvider.
        present = parentFragment as AuthPagerAdapter.AuthPageProvider
    }

    /**
     * Each status maps 0 to waiting, 1 to passed and 2 to failed. -1 and any other value show the
     * empty tag and the not-yet-verified text.
     */
    private fun updateAuthStatus(headStatus: Int, albumStatus: Int) {

        // 头像状态
        // 图片的下面的圆点状态
        requireView().findViewById<ImageView>(R.id.iv_auth_avatar_tag).setImageResource(
                when (headStatus) {
                    0 -> R.drawable.ic_auth_wait_tag
                    1 -> R.drawable.ic_auth_pass_tag
                    2 -> R.drawable.ic_auth_fail_tag
                    else -> R.drawable.ic_auth_empty_tag
                }
        )

        // 头像状态
        // 图片下面的文字状态
        requireView().findViewById<TextView>(R.id.tv_auth_avatar_status).text = when (headStatus) {
            0 -> "头像认证中"
            1 -> "头像已认证"
            2 -> "头像认证失败"
            else -> "头像待认证"
        }

        // 相册状态
        // 图片的下面的圆点状态
        requireView().findViewById<ImageView>(R.id.iv_auth_album_tag).setImageResource(
                when (albumStatus) {
                    0 -> R.drawable.ic_auth_wait_tag
                    1 -> R.drawable.ic_auth_pass_tag
                    2 -> R.drawable.ic_auth_fail_tag
                    else -> R.drawable.ic_auth_empty_tag
                }
        )

        // 相册状态
        // 图片下面的文字状态
        requireView().findViewById<TextView>(R.id.tv_auth_album_status).text = when (albumStatus) {
            0 -> "相册认证中"
            1 -> "相册已认证"
            2 -> "相册认证失败"
            else -> "相册待认证"
        }

        // The button reads as a first-time start only when both statuses are -1. For example, head
        // 1 and album -1 show the re-verify text.
        requireView().findViewById<Button>(R.id.btn_ai_auth).text =
                if (headStatus == -1 && albumStatus == -1) "开始认证（AI认证）" else "重新认证"
    }

    /**
     * Delegates creation to the parent's provider, so this fragment shares whatever instance that
     * provider returns.
     */
    fun getPresenter(): AuthViewModel = present.createPage()

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the subscription that registerRxBus registered for this fragment.
        RxBus.getDefault().unregister(this)
    }

    override fun initListener(savedInstanceState: Bundle?) {
        // Video auth is clicked on the FrameLayout, not a button, and both clicks go to onClick.
        requireView().findViewById<Button>(R.id.btn_ai_auth).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_video_auth).setOnClickListener(this)
    }

    override fun registerRxBus() {
        super.registerRxBus()
        // String events are observed on the io scheduler and handled on the main thread. Unknown
        // actions are ignored.
        RxBus.getDefault().register(this, RxUtils.ioToMainThread(RxBus.getDefault().toObservable(String::class.java))
                .subscribeWith(object : RxBusObserver<String>() {
                    override fun onEvent(action: String) {
                        when (action) {
                            "face_collect_success" -> {
                                (viewModel as AuthViewModel).userAuth?.value?.apply {
                                    has_face = 1
                                }
                            }
                            "video_auth_up_success" -> {
                                (viewModel as AuthViewModel).userAuth?.value?.apply {
                                    // Moving the status off -1 means the next video click skips
                                    // the AI-first prompt.
                                    video_auth_status = 0
                                }
                            }
                        }
                    }
                }))
    }
}

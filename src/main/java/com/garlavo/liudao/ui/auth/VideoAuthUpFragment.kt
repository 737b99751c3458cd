/*
 * Lets the user submit a recorded video for video authentication, or shows the state of an earlier
 * submission, depending on whether the arguments carry an auth_info entity. viewCreate must read
 * the arguments before onEnterAnimationEnd draws either mode from them. In the new-upload mode the
 * submit button shows a loading indicator and asks VideoAuthPresenter to upload the file; the
 * upload result then triggers submitVideoAuth, and the success observer switches the screen to the
 * pending-review panel. Loading is dismissed by a null upload result, by success or by an error
 * message, and each method first lets a Robust patch take over the call.
 */
package com.garlavo.liudao.ui.auth

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.garlavo.liudao.R
import com.renvafen.utils.UiUtils
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.ViewUtils
import com.garlavo.liudao.base.BasePresenter
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.base.MVVMFragment
import com.garlavo.liudao.model.entity.AlbumAddEntity
import com.garlavo.liudao.model.entity.UserAuthEntity
import com.garlavo.liudao.widget.MessageDialog
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.AppTitleBar
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

/**
 * 视频上传
 *
 */
class VideoAuthUpFragment : MVVMFragment(), View.OnClickListener {

    /**
     * Null means no earlier submission, which selects the new-upload layout and makes the public
     * toggle purely local until submit.
     */
    private var authInfo: UserAuthEntity? = null
    /**
     * Local path of the cover picture, drawn with loadLocalImage both before upload and after a
     * successful submit.
     */
    private var videoCover: String? = null
    /**
     * Local path of the video file, passed unchanged to uploadVideo when submit is tapped.
     */
    private var videoPath: String? = null
    /**
     * Read from the video_duration argument, 0 when that key is absent, and sent unchanged to
     * submitVideoAuth.
     */
    private var videoDuration: Int = 0

    companion object {

        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        /**
         * A patch may return its own instance; otherwise args are attached here, and callers must
         * use this factory or set arguments themselves, because viewCreate dereferences arguments
         * with !! and throws without them.
         */
        fun newInstance(args: Bundle): VideoAuthUpFragment {
            val result = PatchProxy.proxy(arrayOf<Any?>(args), this, changeQuickRedirect, false, 2909, arrayOf<Class<*>>(Bundle::class.java), VideoAuthUpFragment::class.java)
            if (result.isSupported) {
                return result.result as VideoAuthUpFragment
            } else {
                val f = VideoAuthUpFragment()
                f.arguments = args
                return f
            }
        }
    }


    override fun onClick(v: View) {
        if (PatchProxy.proxy(arrayOf<Any?>(v), this, changeQuickRedirect, false, 2902, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
            return
        }
        when (v.id) {
            R.id.btn_submit -> {
                // The loading indicator shown here stays up until one of the three observers
                // registered in onPresenterReady dismisses it.
                hostActivity.showLoading()
                (presenter as? VideoAuthPresenter)?.uploadVideo(videoPath, videoCover)
            }

            R.id.fl_video_open -> {
                // With an existing submission the toggle is editable only when status is 1, and
                // each change is sent at once through setVideoPublic, e.g. selected going to
                // unselected sends 0; any other status, including null, shows the under-review
                // toast and leaves the toggle unchanged.
                if (authInfo != null) {
                    if (authInfo?.video_auth_status != 1) {
                        UiUtils.showToast(mContext, "视频审核中，不能操作")
                    } else {
                        requireView().findViewById<FrameLayout>(ViewIds.id.fl_video_open).isSelected = !requireView().findViewById<FrameLayout>(ViewIds.id.fl_video_open).isSelected
                        (presenter as? VideoAuthPresenter)?.let {
                            it.setVideoPublic(if (requireView().findViewById<FrameLayout>(ViewIds.id.fl_video_open).isSelected) 1 else 0)
                        }
                    }

                } else {
                    // Without a submission the toggle only flips local state; the upload-result
                    // observer reads it later as the public flag.
                    requireView().findViewById<FrameLayout>(ViewIds.id.fl_video_open).isSelected = !requireView().findViewById<FrameLayout>(ViewIds.id.fl_video_open).isSelected
                }


            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_video_auth_up
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        if (PatchProxy.proxy(arrayOf<Any?>(savedInstanceState), this, changeQuickRedirect, false, 2901, arrayOf<Class<*>>(Bundle::class.java), Void.TYPE).isSupported) {
            return
        }
        super.onEnterAnimationEnd(savedInstanceState)
        // New-upload mode: the public toggle starts selected, so the video is submitted as public
        // unless the user turns it off.
        if (authInfo == null) {
            UiUtils.loadLocalImage(mContext, requireView().findViewById<ImageView>(ViewIds.id.iv_video_thumb), videoCover, R.drawable.list_item_place_photo)
            requireView().findViewById<FrameLayout>(ViewIds.id.fl_video_open).isSelected = true
        } else {
            // Existing-submission mode: the upload area and submit button are hidden and the
            // status panel is shown in their place.
            requireView().findViewById<FrameLayout>(ViewIds.id.fl_auth_video).let {
                ViewUtils.setVisible(it, false)
            }

            requireView().findViewById<LinearLayout>(ViewIds.id.ll_auth_status).let {
                ViewUtils.setVisible(it, true)
            }


            val status = authInfo?.video_auth_status
            // Only status 1 gets the reselect action in the title bar, the pass icon and the
            // completed text; any other value, including null, shows the checking icon and the
            // wait message.
            if (status == 1) {
                requireView().findViewById<AppTitleBar>(ViewIds.id.title_bar).setRightTitle("重选")
            }
            requireView().findViewById<ImageView>(ViewIds.id.iv_auth_status).let {
                when (status) {

                    1 -> it.setImageResource(R.drawable.ic_video_auth_pass)
                    else -> it.setImageResource(R.drawable.ic_video_auth_checking)
                }
            }

            requireView().findViewById<TextView>(ViewIds.id.tv_auth_status).let {
                when (status) {

                    1 -> it.text = "认证通过，您已完成视频认证"
                    else -> it.text = "请耐心等待平台审核认证"
                }
            }

            val authVideo = authInfo?.auth_video

            // The stored cover is loaded with loadImage rather than loadLocalImage; a null
            // auth_video leaves the placeholder image.
            UiUtils.loadImage(mContext, requireView().findViewById<ImageView>(ViewIds.id.iv_video_thumb2), authVideo?.cover, R.drawable.list_item_place_photo)

            requireView().findViewById<FrameLayout>(ViewIds.id.fl_video_open).let {
                // Selected only when is_public is exactly 1; a null auth_video or any other value
                // leaves it unselected.
                it.isSelected = authVideo?.is_public == 1
            }

            requireView().findViewById<Button>(ViewIds.id.btn_submit).let {
                ViewUtils.setVisible(it, false)
            }


        }
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        if (PatchProxy.proxy(arrayOf<Any?>(savedInstanceState), this, changeQuickRedirect, false, 2900, arrayOf<Class<*>>(Bundle::class.java), Void.TYPE).isSupported) {
            return
        }
        setStatusBarColor(R.color.title_bar_color)

        requireView().findViewById<AppTitleBar>(ViewIds.id.title_bar).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (PatchProxy.proxy(arrayOf<Any?>(p0), this, changeQuickRedirect, false, 2915, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                    return
                }
                pop()
            }

        })

        // These reads run before onEnterAnimationEnd, which relies on authInfo and videoCover
        // already being set.
        authInfo = arguments!!.getParcelable<UserAuthEntity>("auth_info")
        videoCover = arguments!!.getString("video_cover")
        videoPath = arguments!!.getString("video_path")
        videoDuration = arguments!!.getInt("video_duration")

        requireView().findViewById<AppTitleBar>(ViewIds.id.title_bar).setRightTitleClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (PatchProxy.proxy(arrayOf<Any?>(p0), this, changeQuickRedirect, false, 2916, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                    return
                }
                // The dialog says re-uploading keeps the current status and the old video unless
                // the new one passes; confirming replaces this fragment with VideoAuthFragment,
                // passing the same auth_info.
                MessageDialog(mContext)
                        .builder()
                        .setMessage("重新上传不会影响认证状态，若新视频通过，则会覆盖旧视频；若不通过，则继续保留旧视频")
                        .setPositiveButton("重新上传", object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                if (PatchProxy.proxy(arrayOf<Any?>(p0), this, changeQuickRedirect, false, 2917, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                                    return
                                }
                                val extra = Bundle()
                                extra.putParcelable("auth_info", authInfo)
                                startWithPop(VideoAuthFragment.newInstance(extra))
                            }
                        })
                        .setCancelable(false)
                        .show()
            }

        })

        requireView().findViewById<FrameLayout>(ViewIds.id.fl_auth_video).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(ViewIds.id.fl_video_open).setOnClickListener(this)
        requireView().findViewById<Button>(ViewIds.id.btn_submit).setOnClickListener(this)


    }

    /**
     * The other methods reach the presenter through an as? cast to VideoAuthPresenter, so that is
     * the type they expect here.
     */
    override fun createPresenter(): BasePresenter {
        val result = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 2899, arrayOf<Class<*>>(), BasePresenter::class.java)
        if (result.isSupported) {
            return result.result as BasePresenter
        } else {
            return VideoAuthPresenter(mContext)
        }
    }

    override fun onPresenterReady() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 2903, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            return
        }
        super.onPresenterReady()

        // getUploadResult delivers the uploaded file's entity; a null value ends the flow by
        // dismissing loading without calling submitVideoAuth.
        observe((presenter as? VideoAuthPresenter)?.getUploadResult(), object : DataCallback<AlbumAddEntity> {
            override fun onChanged(t: AlbumAddEntity?) {
                if (PatchProxy.proxy(arrayOf<Any?>(t), this, changeQuickRedirect, false, 2911, arrayOf<Class<*>>(AlbumAddEntity::class.java), Void.TYPE).isSupported) {
                    return
                }
                if (t == null) {
                    hostActivity.dismissLoading()
                    return
                }
                (presenter as? VideoAuthPresenter)?.let {
                    // Second step of submission: the source_url and cover returned by the upload,
                    // plus the duration and the toggle state read at this moment (1 selected, 0
                    // not); loading stays on until success or error arrives.
                    it.submitVideoAuth(t.source_url, t.cover, videoDuration, if (requireView().findViewById<FrameLayout>(ViewIds.id.fl_video_open).isSelected) 1 else 0)
                }
            }

        })


        // On success the screen switches to the same pending-review state onEnterAnimationEnd
        // shows for a submission whose status is not 1, using the local cover because no server
        // entity is read here.
        observe((presenter as? VideoAuthPresenter)?.authSuccessData, object : DataCallback<Any> {
            override fun onChanged(t: Any?) {
                if (PatchProxy.proxy(arrayOf<Any?>(t), this, changeQuickRedirect, false, 2912, arrayOf<Class<*>>(Any::class.java), Void.TYPE).isSupported) {
                    return
                }
                hostActivity.dismissLoading()
                UiUtils.showToast(mContext, "上传成功")
                requireView().findViewById<FrameLayout>(ViewIds.id.fl_auth_video).let {
                    ViewUtils.setVisible(it, false)
                }

                requireView().findViewById<LinearLayout>(ViewIds.id.ll_auth_status).let {
                    ViewUtils.setVisible(it, true)
                }

                requireView().findViewById<ImageView>(ViewIds.id.iv_auth_status).let {
                    it.setImageResource(R.drawable.ic_video_auth_checking)
                }

                requireView().findViewById<TextView>(ViewIds.id.tv_auth_status).let {
                    it.text = "请耐心等待平台审核认证"
                }

                UiUtils.loadLocalImage(mContext, requireView().findViewById<ImageView>(ViewIds.id.iv_video_thumb2), videoCover, R.drawable.list_item_place_photo)

                requireView().findViewById<Button>(ViewIds.id.btn_submit).let {
                    ViewUtils.setVisible(it, false)
                }


            }
        })



        // Error messages end here: loading is dismissed and the message is shown as a toast.
        observe((presenter as? VideoAuthPresenter)?.errorData, object : DataCallback<String> {
            override fun onChanged(t: String?) {
                if (PatchProxy.proxy(arrayOf<Any?>(t), this, changeQuickRedirect, false, 2914, arrayOf<Class<*>>(String::class.java), Void.TYPE).isSupported) {
                    return
                }
                hostActivity.dismissLoading()
                UiUtils.showToast(mContext, t)

            }

        })


    }

    override fun onDestroyView() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 2908, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            return
        }
        super.onDestroyView()
    }

}

/*
 * Lets a user pick one of three reasons, type a description and attach photos, then either files a
 * report on a team or declines a gift with that reason, depending on businessType. The router
 * injects businessType and teamId through Param before the title and labels are set. Photos are
 * held in photoPaths with a placeholder entry for the add cell. On submit the placeholder is
 * removed and local paths go to the repository's upload, after which the albumList observer joins
 * the returned URLs and calls submitComplaint. Success opens the team detail page at tab 2, and
 * view-model messages are toasted; both hide the loading dialog shown on submit.
 */
package com.garlavo.liudao.ui.team.p2p

import android.arch.lifecycle.Observer
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.jakewharton.rxbinding2.support.v7.widget.RecyclerViewChildAttachStateChangeEvent
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.PhotoUploadAdapter
import com.garlavo.liudao.adapter.SingleChoiceAdapter
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.setVisible
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.albums.selector.bean.Album
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteRegistry
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.LogHelper
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AlertDialog
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import kotlinx.android.synthetic.main.fragment_team_complaint.*

class TeamComplaintFragment : LifecycleFragment<TeamP2PViewModel>(), View.OnClickListener {

    // Set by Param from "business_type"; 1 switches the screen to the gift-decline wording and
    // submits through handleGift, while any other value files a report.
    @JvmField
    var businessType: Int = 0
    @JvmField
    var teamId: String? = null

    // Created once in initPhotoList and reused; later calls only refresh it.
    private var photoAdapter: PhotoUploadAdapter? = null

    // Stays null until the user taps a reason, and the submit button stays disabled while it is
    // null.
    private var selectedReason: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_team_complaint
    }

    // Placeholder string kept inside photoPaths so the adapter shows an add cell at that spot; it
    // must be removed before the paths are uploaded.
    private var addPhotoTag = "add_photo"

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        // inject runs Param.bindParam, so businessType and teamId only hold their real values
        // after this line; the texts below depend on them.
        Router.getInstance().inject(this)
        tv_title.text = if (businessType == 1) "选择原因" else "举报"
        tv_complaint_tips.setVisible(businessType == 1)
        tv_complaint_reason.text = if (businessType == 1) "选择不送出的原因" else "请选择原因"
        iv_title_back.setOnClickListener(this)
        tv_right_title.setOnClickListener(this)
    }

    override fun initView() {
        // Fires after uploadSources finishes and joins each source_url with commas, e.g. URLs a
        // and b give "a,b"; a null or empty list gives "".
        viewModel.repository?.albumList?.observe(this, Observer { list ->
            val sb = StringBuilder()
            list?.forEach {
                if (sb.isEmpty()) {
                    sb.append(it.source_url)
                } else {
                    sb.append(",").append(it.source_url)
                }
            }
            submitComplaint(sb.toString())
        })
        // Success path: hides the loading dialog shown in onClick and opens the team detail route
        // for the same teamId, asking FragmentRouter for tab 2.
        viewModel.eventLiveData.observe(this, Observer {
            mActivity.dismissLoading()
            UiUtils.showToast(context, "提交成功")
            Router.getInstance().buildBundleRequest("liudao://team/p2p/detail")
                .withString("team_id", teamId)
                .withCallback(FragmentRouter(this).setTabIndex(2))
                .navigate()
        })
        // Error or info messages also hide the loading dialog so the screen does not stay blocked.
        viewModel.messageLiveData.observe(this, Observer {
            mActivity.dismissLoading()
            UiUtils.showToast(context, it)
        })
    }

    override fun bindEvents(savedInstanceState: Bundle?) {
        super.bindEvents(savedInstanceState)
        val reasonChange = RxRecyclerView.childAttachStateChangeEvents(rv_complaint_reason)
        val contentChange = RxTextView.textChanges(et_complaint_desc)
        // combineLatest emits only after both sources have emitted once, and selectedReason is
        // read from the field at that moment. The button state is recomputed on any reason-list
        // attach change or text edit, and it is true only with a picked reason and non-empty text.
        Observable.combineLatest(reasonChange, contentChange, BiFunction<RecyclerViewChildAttachStateChangeEvent, CharSequence, Boolean> { _, t2 ->
            return@BiFunction selectedReason != null && t2.isNotEmpty()
        })
            .subscribe {
                tv_right_title.isEnabled = it
            }
        val photoAttachList = RxRecyclerView.childAttachStateChangeEvents(rv_select_photo)
        // Each attach or detach in the photo grid puts the add placeholder back when it is missing
        // and fewer than nine entries exist, e.g. after it was removed for an album result.
        photoAttachList.subscribe {
            if (!photoPaths.contains(addPhotoTag) && photoPaths.size < 9) {
                photoPaths.add(addPhotoTag)
            }
        }
        val types = ArrayList<String>()
        types.add("对方爽约")
        types.add("对方是骗子")
        types.add("其他")
        initReasonList(types)
        // Seeds the list with the add cell so the grid starts with one tappable item.
        photoPaths.add(addPhotoTag)
        initPhotoList()
    }

    // Shared list backing the photo adapter; it holds local file paths plus at most one
    // addPhotoTag.
    private final val photoPaths = arrayListOf<String>()

    // The first call builds the adapter, the 4-column grid and the spacing; later calls only
    // notify the adapter, since it reads this same list object.
    private fun initPhotoList() {
        if (photoAdapter == null) {
            photoAdapter = PhotoUploadAdapter(context, photoPaths, R.layout.recycler_item_upload_photo)
            rv_select_photo.layoutManager = GridLayoutManager(context, 4)
            rv_select_photo.addItemDecoration(ItemSpacingDecoration())
            rv_select_photo.adapter = photoAdapter
            photoAdapter?.setListener(object : PhotoUploadAdapter.AddPhotoListener {
                override fun onAddPhoto() {
                    XXPermissions.with(mActivity)
                        .permission(Permission.Group.STORAGE)
                        .request(object : OnPermission {
                            override fun hasPermission(granted: List<String>, isAll: Boolean) {
                                // The requested count is 10 minus the list size because the size
                                // includes the add placeholder: with 3 photos plus the tag, 10 - 4
                                // = 6 more may be picked, keeping the total at nine.
                                openAlbum(10 - photoPaths.size, false)
                            }

                            // On denial the user gets a dialog whose positive button opens the
                            // app's permission settings.
                            override fun noPermission(denied: List<String>, quick: Boolean) {
                                AlertDialog(context)
                                    .create()
                                    .setTitle("温馨提示")
                                    .setMessage(getString(R.string.apply_permission_storage_hint))
                                    .setNegativeButton(getString(R.string.cancel), null)
                                    .setPositiveButton("带我去设置", object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            XXPermissions.gotoPermissionSettings(context)
                                        }

                                    })
                                    .show()
                            }
                        })

                }

            })
        } else {
            photoAdapter?.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_ALBUM -> {
                if (data != null) {
                    val result = data.getParcelableArrayListExtra<Album>("select_result")
                    // The placeholder is removed before appending, so picked paths follow the
                    // existing ones; the attach listener can re-add it afterwards.
                    photoPaths.remove(addPhotoTag)
                    result.forEach {
                        val file = it.path
                        LogHelper.info("选择的相册路径>>>$file")
                        photoPaths.add(file)
                    }
                    initPhotoList()
                }
            }
        }
    }

    // Single choice: tapping a new item unchecks the previous selectedIndex, checks the tapped one
    // and records its text. Tapping the current reason again does nothing, so a reason cannot be
    // cleared.
    private fun initReasonList(types: ArrayList<String>) {
        val adapter = SingleChoiceAdapter(context, types, R.layout.recycler_item_feedback_reason)
        rv_complaint_reason.layoutManager = LinearLayoutManager(context)
        rv_complaint_reason.adapter = adapter
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val type = adapter.getItem(position) as String
                if (type != selectedReason) {
                    adapter.checkedStates[adapter.selectedIndex] = false
                    adapter.checkedStates[position] = true
                    adapter.selectedIndex = position
                    adapter.notifyDataSetChanged()
                    selectedReason = type
                }
            }
        })
    }

    /**
     * 照片之间的间隔
     */
    class ItemSpacingDecoration internal constructor() : RecyclerView.ItemDecoration() {
        /**
         * Only items with a fixed positive width get a bottom gap scaled by ScreenAdapter;
         * MATCH_PARENT and WRAP_CONTENT are negative and get none. No side spacing is added.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val width = view.layoutParams.width
            if (width > 0) {
                outRect.bottom = ScreenAdapter.adaptHeight(28)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_title_back -> {
                pop()
            }
            R.id.tv_right_title -> {
                // Loading stays shown until eventLiveData or messageLiveData answers.
                mActivity.showLoading()
                //上传照片
                if (photoPaths.contains(addPhotoTag)) {
                    photoPaths.remove(addPhotoTag)
                }
                // With no photos the complaint is sent at once with an empty image string;
                // otherwise it waits for the albumList observer after the upload.
                if (photoPaths.isEmpty()) {
                    submitComplaint("")
                } else {
                    viewModel.repository?.uploadSources(photoPaths, 6)
                }
            }
        }
    }

    private fun submitComplaint(images: String?) {
        val desc = et_complaint_desc.text.toString().trim()
        // When businessType is 1, the gift is declined (give 2) and the reason then goes in as a
        // report, which matches the "reason for not sending" wording in initView. Any other type
        // files a report.
        if (businessType == 1) {
            viewModel.handleGift(teamId, 2, selectedReason, desc, images)
        } else {
            viewModel.report(teamId, selectedReason, desc, images)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class Param : ParamBinder {
        /**
         * Called from Router.inject. The arguments must be set or the !! throws, and a missing
         * business_type reads as 0, which gives the report flow.
         */
        override fun bindParam(target: Any?) {
            val fragment = target as TeamComplaintFragment
            val arguments = fragment.arguments!!
            fragment.businessType = arguments.getInt("business_type")
            fragment.teamId = arguments.getString("team_id")
        }
    }

    class Route : RouteRegistry {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            val routeMeta = RouteMeta.of(RouteType.FRAGMENT, TeamComplaintFragment::class.java, "liudao://team/complaint")
            routeMap[routeMeta.path] = routeMeta
        }
    }

}

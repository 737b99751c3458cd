/*
 * Builds a report screen where the user picks one reason, writes a description and attaches up to
 * nine photos, then submits either a complaint or a reason depending on business_type. Reason rows
 * and a 4-column photo grid are RecyclerViews. photoPaths is shared with PhotoAdapter and holds
 * the add_photo tag as a placeholder slot. Submission runs in two stages through
 * EventP2PPresenter: setPhotos on click, then the images callback joins the returned strings and
 * sends the text request. The submit button's state comes from combining reason-row attach events
 * with description text changes.
 */
package com.garlavo.liudao.ui.events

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
import com.renvafen.utils.UiUtils
import com.garlavo.liudao.ViewUtils
import com.garlavo.liudao.adapter.PhotoAdapter
import com.garlavo.liudao.adapter.ReasonAdapter
import com.garlavo.liudao.base.BasePresenter
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.base.MVVMFragment
import com.garlavo.liudao.model.ReasonListEntity
import com.renvafen.adapter.recyclerview.RecyclerViewListeners
import com.renvafen.images.selector.bean.Image
import com.renvafen.utils.DimenUtils
import com.renvafen.utils.LogUtil
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.MessageDialog
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import kotlinx.android.synthetic.main.fragment_event_complaint.*

// 举报页面
class EventComplaintFragment : MVVMFragment(), View.OnClickListener {
    // A value of 1 switches the title, tips and reason label to the choose-reason wording and
    // routes submission to submitReason. Any other value, including the 0 that getInt returns when
    // the key is missing, uses the complaint wording and submitComplaint.
    private var businessType: Int = 0
    // 已选的图片 path
    private val photoPaths = ArrayList<String>()
    // Created lazily by the first showPhotoGrid call; later calls only refresh it.
    private var photoAdapter: PhotoAdapter? = null
    // Read from arguments in viewCreate, then passed to both submit calls and to the detail page
    // opened after success.
    private var eventId: String? = null

    // 选中的举报原因
    private var reason: String? = null
    // 选中原因的位置
    private var selectedReasonIndex = -1
    // 占位图标记
    private var addPhotoTag = "add_photo"

    override fun createPresenter(): BasePresenter {
        return createEventPresenter()
    }
    fun createEventPresenter(): EventP2PPresenter {

        return EventP2PPresenter(context)
    }

    override fun getLayoutId(): Int {

        return R.layout.fragment_event_complaint
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        businessType = arguments.getInt("business_type")
        eventId = arguments.getString("event_id")
        tv_title.text = if (businessType == 1) "选择原因" else "举报"
        ViewUtils.setVisible(tv_complaint_tips, businessType == 1)
        tv_complaint_reason.text = if (businessType == 1) "选择不送出的原因" else "请选择原因"

        iv_title_back.setOnClickListener(this)
        tv_right_title.setOnClickListener(this)
    }

    // combineLatest emits only after each source has emitted once. textChanges emits the current
    // text at subscribe time, so the first check runs as soon as a reason row attaches. The
    // placeholder is appended before showPhotoGrid, so the grid first shows a single add slot.
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // 根据举报理由选择和举报内容输入来控制提交按钮状态
        Observable.combineLatest(
                RxRecyclerView.childAttachStateChangeEvents(rv_complaint_reason),
                RxTextView.textChanges(et_complaint_desc),
                BiFunction<RecyclerViewChildAttachStateChangeEvent, CharSequence, Boolean> { _, desc -> isSubmittable(desc) })
                .subscribe { enable -> setSubmitEnabled(enable) }

        // 图片选择九宫格要监听 RecyclerView attach 事件以决定是否需要添加【新建占位图】
        RxRecyclerView.childAttachStateChangeEvents(rv_select_photo)
                .subscribe { onPhotoAttached(it) }

        // 举报理由
        val reasons = ArrayList<ReasonListEntity>()

        // The three reasons are fixed here and all start unselected, so selectedReasonIndex stays
        // -1 and submit stays disabled until a row is clicked.
        reasons.add(ReasonListEntity("对方爽约", false))
        reasons.add(ReasonListEntity("对方是骗子", false))
        reasons.add(ReasonListEntity("其他", false))
        showReasons(reasons)
        photoPaths.add(addPhotoTag)
        showPhotoGrid()
    }

    /**
     * 显示已选照片
     */
    private fun showPhotoGrid() {
        // The adapter gets photoPaths itself; onActivityResult edits that list and calls back here
        // to refresh through the else branch.
        if (photoAdapter == null) {
            photoAdapter = PhotoAdapter(context, photoPaths, R.layout.recycler_item_upload_photo)
            val gridLayoutManager = GridLayoutManager(context, 4)
            rv_select_photo.layoutManager = gridLayoutManager
            rv_select_photo.addItemDecoration(SpacingDecoration())
            rv_select_photo.adapter = photoAdapter

            // Taps on the placeholder request storage permission first. The album opens only when
            // permission is granted; otherwise a dialog offers the system settings page.
            photoAdapter?.setOnAddPhotoListener {
                XXPermissions.with(activity)
                        .permission(Permission.Group.STORAGE)
                        .request(
                                object : OnPermission {
                                    // Example: 3 photos plus the tag make size 4, so 10 - 4 = 6
                                    // more may be picked, capping the total at nine.
                                    override fun hasPermission(
                                            granted: List<String>,
                                            isAll: Boolean
                                    ) {
                                        // 占位图也计入 photoPaths，所以这里用 10 减
                                        startAlbum(
                                                10 - photoPaths.size,
                                                false
                                        )
                                    }

                                    override fun noPermission(
                                            denied: List<String>,
                                            quick: Boolean
                                    ) {
                                        MessageDialog(context).builder()
                                                .setTitle("温馨提示")
                                                .setMsg(
                                                        getString(R.string.apply_permission_storage_hint)
                                                )
                                                .setNegativeButton(
                                                        getString(R.string.cancel),
                                                        null
                                                )
                                                .setPositiveButton("带我去设置") {
                                                    XXPermissions.gotoPermissionSettings(
                                                            context
                                                    )
                                                }
                                                .show()
                                    }

                                })
            }
        } else {
            photoAdapter?.notifyDataSetChanged()
        }

    }

    // Back pops the fragment; the right title submits. Removing the tag before setPhotos keeps the
    // placeholder out of the upload list, and it returns only through onPhotoAttached.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_title_back -> pop()
            R.id.tv_right_title -> {
                // 提交
                activity.hideKeyboard()
                // 过滤占位图
                if (photoPaths.contains(addPhotoTag)) {
                    photoPaths.remove(addPhotoTag)
                }
                presenter<EventP2PPresenter>()?.setPhotos(photoPaths)
            }
        }
    }

    // Submit chain: getImages result → joinImages → submitReason or submitComplaint →
    // submitSuccess or submitError. Both end callbacks hide the loading dialog.
    override fun onPresenterReady() {
        super.onPresenterReady()
        val presenter = presenter<EventP2PPresenter>()

        observe(presenter?.getImages(), object :
                DataCallback<List<String>> {
            override fun onChanged(list: List<String>?) {
                // 上传成功后再提交
                joinImages(list.orEmpty())
            }
        })

        observe(presenter?.submitSuccess, object :
                DataCallback<Any> {
            override fun onChanged(value: Any?) {
                // 提交成功
                activity.hideLoadingDialog()
                UiUtils.showToast(context, "提交成功")
                val bundle = Bundle()
                bundle.putString("event_id", eventId)
                // Opens the event detail page with the same event_id after a successful submit.
                start(EventP2PDetailFragment.newInstance(bundle), 2)
            }
        })

        observe(presenter?.submitError, object :
                DataCallback<String> {
            override fun onChanged(value: String?) {
                // 提交失败提示
                showSubmitError(value)

            }
        })
    }

    /**
     * 将图片地址用逗号拼接后提交
     */
    private fun joinImages(photos: List<String>) {
        // Joins with commas and no trailing separator: ["a", "b"] gives "a,b", and an empty list
        // gives an empty string.
        val images = StringBuilder()
        photos.forEach { image ->
            if (images.isEmpty()) {
                images.append(image)
            } else {
                images.append(",").append(image)
            }
        }
        val desp = et_complaint_desc.text.toString().trim()
        // 根据不同的业务类型来进行不同的接口操作
        if (businessType == 1) {
            // The reason path sends the fixed value 2 along with the chosen reason, which is still
            // null if no row was ever clicked.
            presenter<EventP2PPresenter>()?.submitReason(eventId, 2, reason, desp, images.toString())
        } else {
            presenter<EventP2PPresenter>()?.submitComplaint(eventId, reason, desp, images.toString())
        }
    }

    /**
     * 已选原因且填写了描述时才可提交
     */
    fun isSubmittable(descText : CharSequence) : Boolean{
        // Example: index 0 with text "x" returns true, while index -1 or empty text returns false.
        // Whitespace-only text passes here, although joinImages trims it before sending.
        return selectedReasonIndex >= 0 && descText.isNotEmpty()
    }

    fun setSubmitEnabled(b : Boolean){
        tv_right_title.isEnabled = b
    }

    private fun showSubmitError(error: String?) {
        activity.hideLoadingDialog()
        UiUtils.showToast(context , error)
    }

    /**
     * 图片未满且没有占位图时补上占位图
     */
    private fun onPhotoAttached(event: RecyclerViewChildAttachStateChangeEvent) {
        // Runs on every child attach or detach in the grid. The size check keeps the tag out once
        // nine real photos are present, and the contains check prevents a second tag.
        if (!photoPaths.contains(addPhotoTag) && photoPaths.size < 9) {
            photoPaths.add(addPhotoTag)
        }
    }

    /**
     * 显示举报原因
     */
    private fun showReasons(reasons: ArrayList<ReasonListEntity>) {
        // Each call builds a new ReasonAdapter and replaces any earlier one.
        val adapter = ReasonAdapter(context, reasons, R.layout.recycler_item_feedback_reason)
        rv_complaint_reason.layoutManager = LinearLayoutManager(context)
        rv_complaint_reason.adapter = adapter
        adapter.setOnItemClickListener(RecyclerViewListeners.OnItemClickListener { _, position ->
            if (selectedReasonIndex != position) {
                // With nothing selected yet, the previous index falls back to 0, so row 0 is
                // cleared, and it starts unselected anyway. Clicking the current row again does
                // nothing, so a selection cannot be cleared.
                val selectedTag = adapter.getItem(position) as ReasonListEntity?
                val lastSelectedTag = adapter.getItem(if (selectedReasonIndex < 0) 0 else selectedReasonIndex) as ReasonListEntity?
                lastSelectedTag?.setSelected(false)
                selectedTag?.setSelected(true)
                adapter.notifyDataSetChanged()
                reason = selectedTag?.getReason()
                selectedReasonIndex = position
            }
        })
    }

    // Only request code 3 with non-null data is handled. The tag is removed before the picked
    // paths are appended, so new photos follow existing ones, and onPhotoAttached restores the tag
    // when the grid rebinds.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            3 -> if (data != null) {
                val images = data.getParcelableArrayListExtra<Image>("select_result")
                photoPaths.remove(addPhotoTag)
                for (image in images) {
                    val url = image.path
                    LogUtil.i("选择的图片路径>>>" + url)
                    photoPaths.add(url)
                }
                showPhotoGrid()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Adds 28dp below items whose layout width is a positive fixed size. MATCH_PARENT and
    // WRAP_CONTENT are negative constants, so such views get no offset.
    private class SpacingDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            // 只对图片做间距调整
            if (view.layoutParams.width > 0) {
                outRect.bottom = DimenUtils.dp2px(28)
            }
        }
    }

    companion object {
        /**
         * Callers should put business_type and event_id in args. A missing event_id reads as null,
         * and a missing business_type reads as 0.
         */
        fun newInstance(args: Bundle): EventComplaintFragment {
            return EventComplaintFragment().apply {
                arguments = args
            }
        }
    }
}

/*
 * Builds a report screen where the user picks one reason, writes a description, attaches up to
 * four photos and can also ask to blacklist the reported user. Router injection fills the target
 * fields through Param, and onViewReady then fills the reason list and the photo grid. photoPaths
 * is shared by the grid adapter, the album result handler and the submit path, and it carries the
 * addPhotoTag sentinel that draws the add tile. On submit, photos are uploaded first when there
 * are any, and the albumList observer turns the upload result into a comma-joined URL string for
 * submitReport; otherwise the report is sent at once with an empty image string.
 */
package com.garlavo.liudao.ui.dynamic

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
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.PhotoUploadAdapter
import com.garlavo.liudao.adapter.SingleChoiceAdapter
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.genderPronoun
import com.garlavo.liudao.model.entity.AlbumAddEntity
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.albums.selector.bean.Album
import com.renvafen.router.ParamBinder
import com.renvafen.router.Router
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.LogHelper
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AlertDialog
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_complaint.*

class ComplaintFragment : LifecycleFragment<ReportViewModel>(), View.OnClickListener {
    // Filled from the "business_type" argument by Param.bindParam and passed unchanged to
    // submitReport, as are businessId and userId.
    @JvmField
    var businessType: Int = 0
    @JvmField
    var businessId: String? = null
    @JvmField
    var userId: String? = null
    @JvmField
    var userSex: Int = 0

    private var photoAdapter: PhotoUploadAdapter? = null
    // Despite its name, this holds the text of the chosen reason, not image URLs; the submit
    // button stays disabled while it is null.
    private var imageUrls: String? = null

    // Sentinel entry in photoPaths that the adapter shows as the add-photo tile; it is stripped
    // before any upload or album merge so it is never sent as a path.
    private var addPhotoTag = "add_photo"
    private val photoPaths: ArrayList<String> = ArrayList()

    // Builds the grid once and only refreshes it on later calls, so repeated album results reuse
    // the same adapter bound to photoPaths.
    private fun setupPhotoGrid() {
        if (photoAdapter == null) {
            photoAdapter = PhotoUploadAdapter(context, photoPaths, R.layout.recycler_item_upload_photo)
            val gridLayoutManager = GridLayoutManager(context, 4)
            rv_select_photo.layoutManager = gridLayoutManager
            rv_select_photo.addItemDecoration(SpacingDecoration())
            rv_select_photo.adapter = photoAdapter
            photoAdapter
                    ?.setListener(object : PhotoUploadAdapter.AddPhotoListener {
                        override fun onAddPhoto() {
                            XXPermissions.with(hostActivity)
                                    .permission(Permission.Group.STORAGE)
                                    .request(object : OnPermission {
                                        override fun hasPermission(granted: List<String>, isAll: Boolean) {
                                            // The limit counts the sentinel, so with only the add
                                            // tile (size 1) up to 4 may be picked, and with two
                                            // photos plus the tile (size 3) up to 2, keeping the
                                            // total at four.
                                            openAlbum(5 - photoPaths.size, false)
                                        }

                                        // On denial it shows a dialog whose positive button opens
                                        // the system permission settings; cancel just closes it.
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
            // photoPaths was already changed in place by the caller, so a data refresh is enough.
            photoAdapter?.notifyDataSetChanged()
        }
    }

    // Single-choice list: tapping a different reason clears the old check, marks the new one and
    // stores its text in imageUrls, while tapping the current one does nothing.
    private fun setupReasons(datas: ArrayList<String>) {
        val pAdapter = SingleChoiceAdapter(context, datas, R.layout.recycler_item_feedback_reason)
        rv_complaint_reason.layoutManager = LinearLayoutManager(context)
        rv_complaint_reason.adapter = pAdapter
        pAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(itemView: View?, position: Int) {
                // 选中新的，取消上一个
                val item = pAdapter.getItem(position) as String?

                if (item != imageUrls) {
                    // Clears the old selection through selectedIndex before moving it, so at most
                    // one entry stays checked.
                    pAdapter.checkedStates[pAdapter.selectedIndex] = false
                    pAdapter.checkedStates[position] = true
                    pAdapter.selectedIndex = position
                    pAdapter.notifyDataSetChanged()

                    imageUrls = item
                }
            }
        })
    }

    // imgs is either empty or the comma-joined uploaded URLs; the blacklist flag is sent as 1 when
    // fl_add_blacklist is selected and 0 otherwise.
    private fun submit(imgs: String) {
        val desc = et_complaint_desc.text.toString().trim()
        val isAdd = fl_add_blacklist.isSelected
        val add = if (isAdd) 1 else 0
        viewModel.submitReport(businessType, businessId, userId, imageUrls, desc, imgs, add)
    }


    // Only album results are handled; a null Intent, as when the picker is cancelled, leaves
    // photoPaths untouched.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_ALBUM -> {
                if (data == null) return
                val resultList = data.getParcelableArrayListExtra<Album>("select_result")
                // Removes the sentinel before appending, so the new photos follow the existing
                // ones and the add tile can be appended again at the end by the attach listener.
                photoPaths.remove(addPhotoTag)
                for (album in resultList) {
                    val filePath = album.path
                    LogHelper.info("选择的相册路径>>>$filePath")
                    photoPaths.add(filePath)
                }
                setupPhotoGrid()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The selected state of this view is the only store of the blacklist choice; submit
            // reads it back.
            R.id.fl_add_blacklist -> fl_add_blacklist.setSelected(!fl_add_blacklist.isSelected)
            R.id.btn_submit -> {
                // Loading stays visible until eventLiveData or messageLiveData fires in initView.
                hostActivity.showLoading()
                // The sentinel is dropped so an empty check and the upload see only real photo
                // paths.
                if (photoPaths.contains(addPhotoTag)) {
                    photoPaths.remove(addPhotoTag)
                }
                if (photoPaths.isEmpty()) {// 如果没有图片
                    submit("")
                } else {
                    // Upload results arrive through albumList, whose observer in initView calls
                    // submit, so the report is sent only after the upload.
                    viewModel
                            .store
                            ?.uploadSources(photoPaths, 6)
                }
            }
        }
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                popBack()
            }
        })

        // Fills the @JvmField targets through Param.bindParam; userSex must be bound before
        // onViewReady reads it.
        Router.getInstance().inject(this)

        fl_add_blacklist.setOnClickListener(this)
        btn_submit.setOnClickListener(this)

        // 监听内容变化
        RxRecyclerView.childAttachStateChangeEvents(rv_complaint_reason)
                .subscribe(object : Consumer<Any> {
                    // Rechecked each time a reason row attaches or detaches, which enables the
                    // button once a reason has been chosen.
                    override fun accept(it: Any) {
                        it as RecyclerViewChildAttachStateChangeEvent
                        btn_submit.isEnabled = imageUrls != null
                    }
                })

        RxRecyclerView.childAttachStateChangeEvents(rv_select_photo)
                .subscribe(object : Consumer<Any> {
                    override fun accept(any: Any) {
                        any as RecyclerViewChildAttachStateChangeEvent
                        // Puts the add tile back only while fewer than four entries exist; with
                        // four photos the tile stays hidden, which caps the grid at four.
                        if (!photoPaths.contains(addPhotoTag) && photoPaths.size < 4) {
                            photoPaths.add(addPhotoTag)
                        }
                    }
                })
    }

    // Registers the three observers that finish a submit: upload result, success and error.
    override fun initView() {
        // 监听增加图片
        viewModel
                .store
                ?.albumList
                ?.observe(
                        this,
                        Observer<List<AlbumAddEntity>> { t ->
                            var url = t
                            // Joins source_url values with commas, e.g. entries "a" and "b" give
                            // "a,b"; a null list gives an empty string.
                            val images = StringBuilder()
                            if (url != null) {
                                for (bean in url!!) {
                                    if (images.isEmpty()) {
                                        images.append(bean.source_url)
                                    } else {
                                        images.append(",").append(bean.source_url)
                                    }
                                }
                            }
                            submit(images.toString())
                        })
        // 监听提交反馈结果
        viewModel
                .eventLiveData
                .observe(
                        this,
                        Observer {
                            // On success it hides the loading, shows a thank-you toast and leaves
                            // the screen.
                            hostActivity.dismissLoading()
                            UiUtils.showToast(context, "提交成功，感谢您的参与")
                            popBack()
                        })

        // 错误提示
        viewModel
                .messageLiveData
                .observe(
                        this,
                        Observer { msg ->
                            hostActivity.dismissLoading()
                            // On error it stays on the screen so the user can retry; photoPaths
                            // keeps the real photos, and the sentinel is appended again on the
                            // next grid attach event while fewer than four entries exist.
                            UiUtils.showToast(context, msg)
                        })
    }

    override fun getLayoutId(): Int = R.layout.fragment_complaint

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        // The pronoun is used both in the last reason label and in the blacklist text, so both
        // follow userSex.
        val pronoun = genderPronoun(userSex)

        val datas = ArrayList<String>()
        datas.add("垃圾广告")
        datas.add("虚假照片")
        datas.add("色情低俗")
        datas.add("骚扰/谩骂/不文明行为")
        datas.add(pronoun + "是骗子")
        setupReasons(datas)

        tv_add_blacklist.text = String.format("同时拉黑%s", pronoun)

        // 添加一张“增加图片”标识
        photoPaths.add(addPhotoTag)
        // Run after the sentinel is added, so the first grid shows a lone add tile.
        setupPhotoGrid()
    }

    // Copies the fragment arguments into the public fields; the !! throws if the fragment was
    // created without arguments.
    class Param : ParamBinder {
        override fun bindParam(targetObj: Any) {
            val frag = targetObj as ComplaintFragment
            val args = frag.arguments!!
            frag.businessType = args.getInt("business_type")
            frag.businessId = args.getString("business_id")
            frag.userId = args.getString("user_id")
            frag.userSex = args.getInt("user_sex")
        }
    }

    // Adds bottom spacing only to items with a positive fixed width; MATCH_PARENT (-1) and
    // WRAP_CONTENT (-2) items get no offset.
    class SpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if (view.layoutParams.width > 0) {
                outRect.bottom = ScreenAdapter.adaptHeight(28)
            }
        }
    }

    class Route : RouteRegistry {
        override fun registerRoute(routes: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.of(
                    RouteType.FRAGMENT,
                    ComplaintFragment::class.java,
                    "liudao://complaint")
            // Keyed by meta.path, so a later registration with the same path would replace this
            // entry.
            routes[meta.path] = meta
        }
    }
}

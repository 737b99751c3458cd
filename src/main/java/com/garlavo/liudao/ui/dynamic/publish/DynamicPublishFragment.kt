/*
 * Runs the screen for writing and publishing a post: text with a live character count, a grid of
 * images or a video, chosen topics, a location, and anonymous and private-comment toggles. The
 * grid is backed by albumList, which is shared with the adapter and includes a fixed add tile with
 * source_type -1 that opens the media picker. Picked or captured media go through
 * viewModel.presenter for upload, and the uploaded entries come back through the presenter's
 * albumList LiveData, which appends them to the grid. Every adapter data change re-adds the add
 * tile when needed and recomputes whether the submit button is enabled. Submitting calls
 * viewModel.publish, and the result arrives through eventLiveData or messageLiveData. A draft of
 * the media list and the text can be saved to or cleared from UserPrefs when leaving.
 */
package com.garlavo.liudao.ui.dynamic.publish

import android.arch.lifecycle.Observer
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerViewAdapter
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.R
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.addAllIfNotEmpty
import com.garlavo.liudao.adapter.AlbumAddAdapter2
import com.garlavo.liudao.adapter.TopicAdapter
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.model.DynamicPublishData
import com.garlavo.liudao.model.entity.AlbumAddEntity
import com.garlavo.liudao.model.entity.SearchPoiEntity
import com.garlavo.liudao.model.entity.TopicListEntity
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.ui.GLCaptureActivity
import com.garlavo.liudao.ui.VideoCutActivity
import com.garlavo.liudao.widget.AutoFlowLayout
import com.garlavo.liudao.widget.ItemTouchListener
import com.garlavo.liudao.widget.ReorderTouchCallback
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.albums.selector.bean.Album
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.Router
import com.renvafen.router.RouteCallback
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.UiUtils
import com.renvafen.widget.ActionSheet
import com.renvafen.widget.AlertDialog
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_dynamic_publish.*
import java.util.ArrayList

/**
 * 功能: 发布动态
 */
class DynamicPublishFragment : LifecycleFragment<DynamicPublishViewModel>(), View.OnClickListener {
    companion object

    /**
     * Set when the preview screen is opened, and checked in onSupportVisible so the grid is
     * redrawn once this fragment is shown again.
     */
    private var needRefresh = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_dynamic_publish
    }

    private var albumAdapter: AlbumAddAdapter2? = null
    private var topicAdapter: TopicAdapter? = null
    /**
     * The add tile. The same instance is removed and re-added by identity throughout, and its
     * source_type of -1 is what the click handler tests to open the picker.
     */
    private var addPhotoEntity = AlbumAddEntity(-1)
    /**
     * The adapter is built on this same list, so every add or remove here changes the grid
     * directly. The add tile is counted in size, so size 1 can mean only the tile or a single
     * video.
     */
    private val albumList = ArrayList<AlbumAddEntity>()
    /**
     * Replaced in place from the topic selector result, so the topic adapter, which was built on
     * this instance, sees the new content.
     */
    private var topicList = ArrayList<TopicListEntity>()
    /**
     * 当前最新选中的视频资源
     */
    private var selectedAlbum: Album? = null

    /**
     * Content counts as unsaved when the text is non-empty or the submit button is enabled, which
     * means media are present. In that case the back press is consumed and the draft dialog opens
     * instead.
     */
    override fun onBackPressed(): Boolean {
        return if (et_publish_content.text.isNotEmpty() || tv_right_title.isEnabled) {
            showSaveDraftDialog()
            true
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Keep stores the current albumList, add tile included if present, together with the trimmed
     * text. Discard clears the stored draft. Both choices then close the fragment.
     */
    private fun showSaveDraftDialog() {
        AlertDialog(mContext)
                .create()
                .setTitle("提示")
                .setMessage("将此次编辑保留？")
                .setPositiveButton("保留", View.OnClickListener {
                    UserPrefs.instance?.dynamicPublishData = DynamicPublishData(
                            albumList, et_publish_content.text.toString().trim())
                    pop()
                }).setNegativeButton("不保留", View.OnClickListener {
                    UserPrefs.instance?.clearDynamicPublishData()
                    pop()
                }).show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // With empty text and one entry, which is usually just the add tile, any stored draft is
        // cleared. For example, a user who deleted every item and all the text leaves no draft
        // behind.
        if (et_publish_content.text.isEmpty() && albumList.size == 1) {
            UserPrefs.instance?.clearDynamicPublishData()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        tv_left_title.setOnClickListener(this)
        tv_right_title.setOnClickListener(this)

        tv_dynamic_topic.setOnClickListener(this)
        tv_publish_location.setOnClickListener(this)
        fl_anonymous_publish.setOnClickListener(this)
        ll_private_comment.setOnClickListener(this)

        // Updates the counter on every edit, so typing 23 characters shows "23/160".
        RxTextView.textChanges(et_publish_content)
                .subscribe {
                    tv_input_count.text = String.format("%1\$s/160", it.length)
                }
    }

    override fun onLazyLoad(savedInstanceState: Bundle?) {
        super.onLazyLoad(savedInstanceState)
        // Without a draft the grid starts with only the add tile. With a draft, the saved sources
        // and text are restored and the cursor is placed at the end. The add tile is then re-added
        // by the data-change listener if it is needed.
        val dynamicPublishData = UserPrefs.instance?.dynamicPublishData
        if (dynamicPublishData == null) {
            albumList.add(addPhotoEntity)
        } else {
            albumList.addAllIfNotEmpty(dynamicPublishData.sourceList)
            et_publish_content.setText(dynamicPublishData.content)
            et_publish_content.setSelection(et_publish_content.text.length)
        }
        setupAlbumRecycler(albumList)

        // Private comment starts selected, so ifComment is 1 unless the user turns it off.
        ll_private_comment.isSelected = true
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_left_title -> {
                // Uses the same unsaved-content test as onBackPressed.
                if (et_publish_content.text.isNotEmpty() || tv_right_title.isEnabled) {
                    showSaveDraftDialog()
                } else {
                    pop()
                }
            }
            R.id.tv_right_title -> {
                // The progress dialog is dismissed by the eventLiveData or messageLiveData
                // observer, depending on the outcome.
                mActivity.showProgressDialog()

                val content = et_publish_content.text.toString().trim()
                val locationAddress = tv_publish_location.text.toString().trim()
                // The tag holds the SearchPoiEntity set by the location result. If no place was
                // picked, both coordinates are null.
                val longitude = (tv_publish_location.tag as SearchPoiEntity?)?.longitude
                val latitude = (tv_publish_location.tag as SearchPoiEntity?)?.latitude

                // Topic ids are joined with commas, so ids 5 and 8 give "5,8". No topics gives an
                // empty string.
                val stringBuilder = StringBuilder()
                topicList.forEach { topicEntity ->
                    if (stringBuilder.isEmpty()) {
                        stringBuilder.append(topicEntity.topic_id)
                    } else {
                        stringBuilder.append(",")
                                .append(topicEntity.topic_id)
                    }
                }
                // A list holding one entry, either the lone add tile or a single video, gives type
                // 2. Anything longer, such as an image plus the tile, gives type 1.
                val postType = if (albumList.size == 1) 2 else 1
                val ifComment = if (ll_private_comment.isSelected) 1 else 0
                val anonymous = if (fl_anonymous_publish.isSelected) 1 else 0

                viewModel.publish(postType, content, ifComment, anonymous, null,
                        null, albumList, stringBuilder.toString(), locationAddress,
                        longitude, latitude)
            }
            R.id.fl_anonymous_publish -> {
                fl_anonymous_publish.isSelected = !fl_anonymous_publish.isSelected
            }
            R.id.tv_publish_location -> {
                // The location picker is started for result with request code 2, which
                // onFragmentResult reads as a SearchPoiEntity under "publish_poi".
                Router.instance.buildRequest("liudao://publish/poi").callback(object : RouteCallback {
                    override fun onRoute(fragment: Fragment?) {
                        if (fragment is BaseFragment) {
                            extraTransaction()
                                    .setCustomAnimations(R.anim.v_fragment_enter,
                                            R.anim.v_fragment_exit, R.anim.v_fragment_pop_enter,
                                            R.anim.v_fragment_pop_exit)
                                    .startForResult(fragment, 2)
                        }
                    }
                }).navigate()
            }
            R.id.tv_dynamic_topic -> {
                // The current topics are passed under "topic_list", the same key that
                // onFragmentResult reads for request code 1.
                Router.instance.buildBundleRequest("liudao://topic/select")
                        .put("topic_list", topicList)
                        .callback(FragmentRouter(this).setTargetLevel(1))
                        .navigate()
            }
            R.id.ll_private_comment -> {
                ll_private_comment.isSelected = !ll_private_comment.isSelected
            }
        }
    }

    class Route : RouteRegistry {
        override fun registerRoute(map: MutableMap<String, RouteMeta>) {
            val fragment = RouteMeta.of(RouteType.FRAGMENT,
                    DynamicPublishFragment::class.java, "liudao://dynamic/publish")
            map[fragment.path] = fragment
        }
    }

    /**
     * spacing is the width budget for one row of three cells. Only left and top offsets are set,
     * and the left offset depends on the column.
     */
    class AlbumSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Reads the child's layout width, not the RecyclerView's width. MATCH_PARENT,
            // WRAP_CONTENT or 0 leave the offsets at zero.
            val recyclerWidth = view.layoutParams.width
            if (recyclerWidth <= 0) return

            val itemPosition = parent.getChildLayoutPosition(view)
            val gapWidth = ScreenAdapter.adaptWidth(60)
            // Worked through with spacing 732, item width 200 and gap 60: childSpacing is (732 -
            // 720) / 2 = 6. Column 0 gets 60. Column 2 gets 732/3 - 60 - 200 = -16. Column 1 gets
            // 6 - (-16) = 22.
            val childSpacing = (spacing - (recyclerWidth * 3 + gapWidth * 2)) / 2

            if (itemPosition % 3 == 0) {
                outRect.left = gapWidth
            } else if ((itemPosition + 1) % 3 == 0) {
                outRect.left = childSpacing - (childSpacing - (spacing / 3 - gapWidth - recyclerWidth))
            } else {
                outRect.left = childSpacing - (spacing / 3 - gapWidth - recyclerWidth)
            }

            // The first row gets a larger top offset than later rows. With a gap of 60 these are
            // 24 and 12.
            if (itemPosition < 3) {
                outRect.top = (gapWidth * 0.4).toInt()
            } else {
                outRect.top = (gapWidth * 0.2).toInt()
            }
        }
    }

    /**
     * The adapter, layout, decoration, drag helper and listeners are built only on the first call.
     * Later calls, such as the one from onSupportVisible, only notify a data change.
     */
    private fun setupAlbumRecycler(albumList: ArrayList<AlbumAddEntity>) {
        if (albumAdapter == null) {
            albumAdapter = AlbumAddAdapter2(mContext, albumList, R.layout.recycler_item_dynamic_up_photo)
            val layoutManager = GridLayoutManager(mContext, 3)
            // A video entry (source_type 2) spans all three columns, and every other entry takes
            // one cell.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val addEntity = albumAdapter?.getItem(position)
                    return if (addEntity?.source_type == 2) layoutManager.spanCount else 1
                }
            }
            rv_upload_album.layoutManager = layoutManager
            val spacing: Int = ScreenAdapter.adaptWidth(732)
            rv_upload_album.addItemDecoration(AlbumSpacingDecoration(spacing))

            // Long-press drag is turned off here, and the helper is stored on the adapter as its
            // itemTouchHelper.
            val touchCallback = ReorderTouchCallback(albumAdapter as ItemTouchListener)
            touchCallback.setLongPressDragEnabled(false)
            val itemTouchHelper = ItemTouchHelper(touchCallback)
            itemTouchHelper.attachToRecyclerView(rv_upload_album)
            albumAdapter!!.itemTouchHelper = itemTouchHelper

            rv_upload_album.adapter = albumAdapter

            albumAdapter!!.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val albumEntity = albumAdapter?.getItem(position)
                    if (albumEntity?.source_type == -1) {
                        showMediaPicker()
                    } else {
                        // Up to 9 entries the last item may be the add tile. It is removed so the
                        // preview only sees real media. The data-change listener adds it back
                        // later.
                        if (albumList.size <= 9) albumList.remove(addPhotoEntity)
                        // The preview receives the tapped position and the list with the add tile
                        // removed. When the list is longer than 9, the tile is not removed first.
                        Router.instance.buildBundleRequest("liudao://album/preview")
                                .put("album_position", position)
                                .put("album_list", albumList)
                                .callback(FragmentRouter(this@DynamicPublishFragment))
                                .navigate()

                        needRefresh = true
                    }
                }
            })
            albumAdapter?.setListener(object : AlbumAddAdapter2.OnDeleteListener {
                override fun onDelete(item: AlbumAddEntity) {
                    // Deletion is passed to the presenter together with the entry.
                    viewModel.presenter?.deleteAlbum(item)
                }
            })
            albumAdapter?.apply {
                // Runs on every data change of the adapter, including those caused by
                // notifyDataSetChanged from the upload observer.
                RxRecyclerViewAdapter.dataChanges(this).subscribe(object : Consumer<Any> {
                    override fun accept(o: Any) {
                        updateSubmitState(o as AlbumAddAdapter2)
                    }

                    fun updateSubmitState(albumAdapter: AlbumAddAdapter2) {
                        // The tile is re-added when the list is empty, or when the list starts
                        // with an image (source_type 1), lacks the tile and has fewer than 9
                        // entries. For example, 8 images become 8 images plus the tile, 9 images
                        // get no tile, and a list led by a video never gets one.
                        if (albumList.size == 0
                                || (!albumList.contains(addPhotoEntity) && albumList[0].source_type == 1 && albumList.size < 9)) {
                            albumList.add(addPhotoEntity)
                        }
                        // The tile alone leaves submit disabled. An image plus the tile, or a
                        // single video, enables it.
                        tv_right_title.isEnabled = albumList.size > 1 || (albumList.size == 1 && albumList[0].source_type == 2)
                    }
                })
            }
        } else {
            albumAdapter?.notifyDataSetChanged()
        }
    }

    private fun showMediaPicker() {
        ActionSheet(mContext).builder()
                .addSheetItem("拍摄", "#333333", object : ActionSheet.ActionSheetListener {
                    override fun onClick(which: Int) {
                        XXPermissions.with(mActivity)
                                .permission(Permission.CAMERA)
                                .permission(Permission.Group.STORAGE)
                                .permission(Permission.RECORD_AUDIO)
                                .request(object : OnPermission {
                                    override fun hasPermission(granted: MutableList<String>, all: Boolean) {
                                        // Capture starts only when every requested permission is
                                        // granted. Partial grants do nothing.
                                        if (!all) return
                                        // With 2 or more entries, meaning media are already
                                        // present, capture_type 1 is sent, otherwise 0. The result
                                        // returns under request code 22.
                                        if (albumList.size >= 2) {
                                            startActivityForResult(Intent(mContext, GLCaptureActivity::class.java).putExtra("capture_type", 1), 22)
                                        } else {
                                            startActivityForResult(Intent(mContext, GLCaptureActivity::class.java).putExtra("capture_type", 0), 22)
                                        }
                                    }

                                    override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                                        // The hint is chosen by the first denied permission, and
                                        // anything other than camera or audio falls back to the
                                        // storage hint.
                                        val message: String = if (denied.isNotEmpty() && denied[0] == Permission.CAMERA) {
                                            getString(R.string.apply_permission_camera_hint)
                                        } else if (denied.isNotEmpty() && denied[0] == Permission.RECORD_AUDIO) {
                                            getString(R.string.apply_permission_audio_hint)
                                        } else {
                                            getString(R.string.apply_permission_storage_hint)
                                        }
                                        AlertDialog(mContext)
                                                .create()
                                                .setTitle("温馨提示")
                                                .setMessage(message)
                                                .setNegativeButton(getString(R.string.cancel), null)
                                                .setPositiveButton("带我去设置", View.OnClickListener { XXPermissions.gotoPermissionSettings(mContext) })
                                                .show()
                                    }
                                })
                    }
                }).addSheetItem("从相册中选择", "#333333", object : ActionSheet.ActionSheetListener {
                    override fun onClick(which: Int) {
                        XXPermissions.with(mActivity)
                                .permission(Permission.Group.STORAGE)
                                .request(object : OnPermission {
                                    override fun hasPermission(granted: MutableList<String>, all: Boolean) {
                                        val size = albumList.size
                                        // Size includes the add tile: with 3 images and the tile,
                                        // size is 4, so the first argument is 0 and the count
                                        // argument is 6. With only the tile, the arguments are 2
                                        // and 9.
                                        pickAlbumMedia(if (size >= 2) 0 else 2, 10 - size, false, false, true)
                                    }

                                    override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                                        AlertDialog(mContext).create()
                                                .setTitle("温馨提示")
                                                .setMessage(getString(R.string.apply_permission_storage_hint))
                                                .setNegativeButton(getString(R.string.cancel), null)
                                                .setPositiveButton("带我去设置", View.OnClickListener { XXPermissions.gotoPermissionSettings(mContext) })
                                                .show()
                                    }
                                })
                    }
                })
                .setCancelable(true).show()
    }

    override fun initView() {
        // Upload results from the presenter: the tile is removed, the new entries are appended,
        // and the adapter is notified. The data-change listener then puts the tile back at the end
        // when it applies.
        viewModel.presenter?.albumList?.observe(this, Observer<List<AlbumAddEntity>> {
            if (albumList.size <= 9) albumList.remove(addPhotoEntity)
            it?.forEach { albumList.add(it) }
            mActivity.dismissProgressDialog()
            albumAdapter?.notifyDataSetChanged()
        })
        // On publish success, the list screen is told through RxBus with "refresh_dynamic_list"
        // before this fragment closes.
        viewModel.eventLiveData.observe(this, Observer {
            mActivity.dismissProgressDialog()
            UiUtils.showToast(mContext, "发布成功")
            RxBus.instance.post("refresh_dynamic_list")
            pop()
        })
        // Any message from the view model ends the wait and is shown as a toast. The fragment
        // stays open.
        viewModel.messageLiveData.observe(this, Observer<String> {
            mActivity.dismissProgressDialog()
            UiUtils.showToast(mContext, it)
        })
    }

    private fun setupTopicRecycler(topicEntityList: ArrayList<TopicListEntity>) {
        // The flow layout adapter is created once on topicList. Later calls only refresh it, which
        // relies on topicList being updated in place.
        if (topicAdapter == null) {
            topicAdapter = TopicAdapter(mContext, topicEntityList, R.layout.list_item_dynamic_publish_topic)
            (fl_dynamic_topic as AutoFlowLayout<TopicListEntity>).setAdapter(topicAdapter)
        } else {
            fl_dynamic_topic.refresh()
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> {
                // Only a non-null list replaces the current topics, so a result without data keeps
                // them.
                val topicEntityList = data?.getParcelableArrayList<TopicListEntity>("topic_list")
                if (topicEntityList != null) {
                    topicList.clear()
                    topicList.addAll(topicEntityList)
                    setupTopicRecycler(topicList)
                }
            }
            2 -> {
                // The place name is shown, and the entity is kept in the tag so that publish can
                // read its coordinates.
                data?.getParcelable<SearchPoiEntity>("publish_poi")?.let {
                    tv_publish_location.text = it.name
                    tv_publish_location.tag = it
                }
            }
        }
    }

    /**
     * Rebuilds or refreshes the grid once after returning from the preview, then resets the flag
     * so later visibility changes skip it.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        if (needRefresh) {
            setupAlbumRecycler(albumList)
            needRefresh = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_ALBUM -> {
                val selectedList = data?.getParcelableArrayListExtra<Album>("select_result")
                if (!selectedList.isNullOrEmpty()) {
                    // Only the first selected item decides the branch. A video (mediaType 2) goes
                    // to VideoCutActivity with its path and duration under request 12, while
                    // images are uploaded as a batch with type 3.
                    val album = selectedList[0]
                    if (album.mediaType == 2) {
                        selectedAlbum = album
                        startActivityForResult(Intent(mContext, VideoCutActivity::class.java)
                                .putExtra("video_path", selectedAlbum?.path)
                                .putExtra("video_duration", selectedAlbum?.duration ?: 0), 12)
                    } else {
                        mActivity.showProgressDialog()
                        viewModel.presenter?.uploadAlbumFiles(selectedList, 3)
                    }
                }
            }
            12 -> {
                // Only a non-null result intent is handled. The cut video is uploaded with type 4,
                // and isOriginal defaults to false when no album was kept.
                data?.apply {
                    val videoOutPath = getStringExtra("video_out_path")
                    mActivity.showProgressDialog()
                    viewModel.presenter?.uploadVideo(videoOutPath, 4, selectedAlbum?.isOriginal ?: false)
                }
            }
            22 -> {
                data?.apply {
                    val outputType = getIntExtra("output_type", 0)
                    val outputPath = getStringExtra("output_path")
                    // Capture output type 1 is uploaded as an image with type 3 and type 2 as a
                    // video with type 4. Any other value, including the default 0, uploads
                    // nothing.
                    when (outputType) {
                        1 -> {
                            mActivity.showProgressDialog()
                            viewModel.presenter?.uploadAlbum(outputPath, 3)
                        }
                        2 -> {
                            mActivity.showProgressDialog()
                            viewModel.presenter?.uploadVideo(outputPath, 4)
                        }
                    }
                }
            }
        }
    }
}

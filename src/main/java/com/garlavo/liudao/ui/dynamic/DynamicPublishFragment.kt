/*
 * Runs a screen for composing a post from text, an album grid, chosen topics, an optional
 * location, and private-comment and anonymous toggles, then hands the whole form to a
 * UserHomePresenter. On entry it loads a saved draft or seeds the grid with a placeholder tile,
 * then builds the grid adapter. Media picked by permission-guarded pickers comes back through
 * onActivityResult, goes to the presenter, and returns through the observed albumListData, which
 * swaps the placeholder for the new items. Adapter data changes re-add the placeholder and decide
 * whether publishing is enabled. The save-draft dialog's buttons and the publishSuccess callback
 * close the screen with pop().
 */
package com.garlavo.liudao.ui.dynamic

import android.Manifest
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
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
import com.renvafen.utils.UiUtils
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.ViewUtils
import com.garlavo.liudao.adapter.AlbumAdapter
import com.garlavo.liudao.adapter.TopicAdapter
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.base.MVVMFragment
import com.garlavo.liudao.model.entity.AlbumAddEntity
import com.garlavo.liudao.model.DynamicPublishData
import com.garlavo.liudao.model.entity.SearchPoiEntity
import com.garlavo.liudao.model.entity.TopicListEntity
import com.garlavo.liudao.ui.VideoCutActivity
import com.garlavo.liudao.ui.album.AlbumPreviewFragment
import com.garlavo.liudao.widget.AutoFlowLayout
import com.garlavo.liudao.widget.DragItemTouchCallback
import com.renvafen.fragmentation.anim.DefaultVerticalAnimator
import com.renvafen.fragmentation.anim.FragmentAnimator
import com.renvafen.images.selector.bean.Video
import com.renvafen.utils.DimenUtils
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.ActionSheet
import com.renvafen.widget.MessageDialog
import kotlinx.android.synthetic.main.fragment_dynamic_publish.*

class DynamicPublishFragment : MVVMFragment(), View.OnClickListener {

    // Created once by initTopicAdapter; later calls only refresh the flow layout.
    private var topicAdapter: TopicAdapter? = null

    // Created once by initAlbumAdapter, which also wires the grid, drag helper and listeners on
    // that first call.
    private var albumAdapter: AlbumAdapter? = null

    // The add tile. albumList.remove and contains find it by equals, so the same instance can be
    // taken out and put back.
    private var placeholderEntity = AlbumAddEntity(-1)

    // Last video returned by the picker. It is kept after the cutter is started, so its selected
    // flag can be read when the cut result arrives.
    private var selectedVideo: Video? = null

    // Backing list shared by reference with albumAdapter and the preview screen. It can hold the
    // placeholder as well as real items.
    private val albumList = ArrayList<AlbumAddEntity>()

    // Filled by the topic picker result and reused by the topic adapter, so it is cleared and
    // refilled in place rather than replaced.
    private var topicList = ArrayList<TopicListEntity>()

    // Set when the preview screen is opened, so onSupportVisible knows to refresh the grid and
    // draft after returning.
    private var albumChanged = false

    // Adapter is bound to the passed list once. Later calls rely on that list having been changed
    // in place.
    private fun initTopicAdapter(topicList: ArrayList<TopicListEntity>) {
        if (topicAdapter == null) {
            topicAdapter = TopicAdapter(context, topicList, R.layout.list_item_dynamic_publish_topic)
            (fl_dynamic_topic as AutoFlowLayout<TopicListEntity>).adapter = topicAdapter
        } else {
            fl_dynamic_topic.notifyDataChanged()
        }
    }

    // Builds the 3-column album grid on its first call; afterwards it only notifies the existing
    // adapter.
    private fun initAlbumAdapter(albumList: ArrayList<AlbumAddEntity>) {
        if (albumAdapter == null) {
            albumAdapter = AlbumAdapter(context, albumList, R.layout.recycler_item_dynamic_up_photo)
            val layoutManager = GridLayoutManager(context, 3)
            // Items whose source_type is 2 take the whole row; all other items take one of three
            // columns.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val item = albumAdapter?.getItem(position)
                    return if (item?.source_type == 2) layoutManager.spanCount else 1
                }

            }
            rv_upload_album.layoutManager = layoutManager
            // The decoration spaces items against this fixed width, not the RecyclerView's
            // measured width.
            val totalWidth = DimenUtils.dp(732)
            rv_upload_album.addItemDecoration(PhotoGridItemDecoration(totalWidth))
            val mCallback = DragItemTouchCallback(albumAdapter)
            // Long press is turned off; the adapter gets the helper so it can start drags itself.
            mCallback.isLongPressDragEnabled = false
            val mItemTouchHelper = ItemTouchHelper(mCallback)
            mItemTouchHelper.attachToRecyclerView(rv_upload_album)
            albumAdapter?.setItemTouchHelper(mItemTouchHelper)
            rv_upload_album.adapter = albumAdapter
            albumAdapter?.setOnItemClickListener { v, position ->
                val item = albumAdapter?.getItem(position)
                // Tapping an item whose source_type is -1 opens a picker; tapping any other item
                // opens the preview.
                if (item?.source_type == -1) {
                    XXPermissions.with(hostActivity)
                            .permission(Manifest.permission.CAMERA)
                            .permission(Permission.Group.STORAGE)
                            .request(object : OnPermission {
                                override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                                    // A full list shows a toast instead of opening a picker.
                                    if (albumList.size == 9) {
                                        UiUtils.showToast(context, "相册数量已达限制")
                                    } else {
                                        when {
                                            // With more than one entry, photos are requested
                                            // directly. The count is 10 minus the size, for
                                            // example 6 when the list holds three items plus the
                                            // placeholder. An empty or placeholder-only grid
                                            // offers the photo/video sheet instead.
                                            albumList.size > 1 -> {
                                                startAlbum(0, 10 - albumList.size, false, true, true)
                                            }
                                            else -> showMediaChooser()
                                        }
                                    }
                                }

                                // On denial, a dialog offers a shortcut to the app's permission
                                // settings.
                                override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                                    MessageDialog(context).init()
                                            .setTitle("温馨提示")
                                            .setContent(getString(R.string.apply_permission_storage_hint))
                                            .setNegativeButton(getString(R.string.cancel), null)
                                            .setPositiveButton("带我去设置", View.OnClickListener {
                                                XXPermissions.gotoPermissionSettings(context)
                                            }).show()
                                }
                            })
                } else {
                    // The placeholder is removed before the list goes to the preview, so positions
                    // refer to real items. It is added back by the data-change subscriber after
                    // the refresh in onSupportVisible.
                    if (albumList.size <= 9) {
                        albumList.remove(placeholderEntity)
                    }
                    val bundle = Bundle()
                    bundle.putInt("album_position", position)
                    bundle.putParcelableArrayList("album_list", albumList)
                    start(AlbumPreviewFragment.newInstance(bundle))
                    // Marks the list as possibly changed by the preview screen.
                    albumChanged = true
                }
            }
            // Deletion is delegated to the presenter rather than edited locally here.
            albumAdapter?.setOnDeleteListener(object : AlbumAdapter.OnDeleteListener {
                override fun onItemDelete(item: AlbumAddEntity) {
                    (presenter as UserHomePresenter?)?.deleteAlbum(item)
                }
            })
            // Runs on every adapter data change, including notifyDataSetChanged from the presenter
            // callback and onSupportVisible.
            RxRecyclerViewAdapter.dataChanges(rv_upload_album.adapter).subscribe {
                // Restore the add placeholder when the list is empty or still has room for photos
                if (albumList.size == 0 || !albumList.contains(placeholderEntity) && albumList[0].source_type == 1 && albumList.size < 9) {
                    // Placeholder is appended at the end, after the real items.
                    albumList.add(placeholderEntity)
                }
                // Publish is enabled with at least one real item beside the placeholder, or with a
                // single item whose source_type is 2.
                tv_right_title.isEnabled = albumList.size > 1 ||
                        albumList.size == 1 && albumList[0].source_type == 2
            }
        } else {
            albumAdapter?.notifyDataSetChanged()
        }
    }

    // Sets per-item left and top offsets by column so three fixed-width items fit across
    // totalWidth with 60dp outer margins.
    class PhotoGridItemDecoration(private val totalWidth: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            val itemWidth = view.layoutParams.width
            // Items whose width is not a positive fixed size get no offsets.
            if (itemWidth > 0) {
                val position = parent.getChildLayoutPosition(view)
                val edgeWidth = DimenUtils.dp(60)
                // Gap left over between the two inner boundaries. With 1px per dp, totalWidth 732,
                // itemWidth 180: (732 - 480) would be wrong; it is (732 - (120 + 540)) / 2 = 36.
                val singleSpacing = (totalWidth - (edgeWidth * 2 + itemWidth * 3)) / 2
                // Column comes from position % 3, so this assumes each row starts at a multiple of
                // three.
                if (position % 3 == 0) {
                    outRect.left = edgeWidth
                } else if ((position + 1) % 3 == 0) {
                    // This reduces to totalWidth / 3 - edgeWidth - itemWidth; in the example 244 -
                    // 60 - 180 = 4.
                    outRect.left = singleSpacing - (singleSpacing - (totalWidth / 3 - edgeWidth - itemWidth))
                } else {
                    // Middle column in the example: 36 - 4 = 32.
                    outRect.left = singleSpacing - (totalWidth / 3 - edgeWidth - itemWidth)
                }
                // First row gets 24dp top spacing (0.4 × 60dp); later rows get 12dp.
                if (position < 3) {
                    outRect.top = (edgeWidth * 0.4).toInt()
                } else {
                    outRect.top = (edgeWidth * 0.2).toInt()
                }
            }
        }
    }

    // Both buttons close the screen, so the dialog is the last step of leaving with unsaved input.
    private fun showSaveDraftDialog() {
        MessageDialog(context).init()
                .setTitle("提示")
                .setContent("将此次编辑保留？")
                .setPositiveButton("保留", View.OnClickListener {
                    val content: String = et_publish_content.text.toString().trim()
                    // Keeps the current list, which may still include the placeholder, together
                    // with the trimmed text.
                    UserManager.saveDraft(DynamicPublishData(albumList, content))
                    pop()
                })
                .setNegativeButton("不保留", View.OnClickListener {
                    // Declining clears any stored draft.
                    UserManager.saveDraft(null)
                    pop()
                }).show()
    }

    // Not cancelable, so the user must choose one of the two items.
    private fun showMediaChooser() {
        ActionSheet(context).build()
                .addItem("选择照片", "#333333", object : ActionSheet.OnSheetItemClickListener {
                    override fun onClick(which: Int) {
                        // Asks for up to 10 minus the list size, the same count as the direct path
                        // in the click listener.
                        startAlbum(0, 10 - albumList.size, false, true, true)
                    }
                })
                .addItem("选择视频", "#333333", object : ActionSheet.OnSheetItemClickListener {
                    override fun onClick(which: Int) {
                        startAlbum(1, 1, false, true, true)
                    }
                })
                .setCancelable(false).show()
    }

    // Opts into getCustomAnimator so the screen uses a vertical transition.
    override fun isCustomAnimator(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_dynamic_publish
    }

    override fun getCustomAnimator(): FragmentAnimator {
        return DefaultVerticalAnimator()
    }

    // Request code 12 is the one this fragment passes to VideoCutActivity; the other codes are
    // handled the same way, by reading "select_result".
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            3 -> {
                data?.let {
                    val images = data.getParcelableArrayListExtra<AlbumAddEntity>("select_result")
                    // Loading stays up until one of the presenter observers hides it.
                    hostActivity.showLoading()
                    (presenter as UserHomePresenter?)?.addImages(images)
                }
            }
            4 -> {
                data?.let {
                    val resultList = data.getParcelableArrayListExtra<Video>("select_result")
                    // An empty or missing result leaves selectedVideo as it was, possibly null, in
                    // which case path is null and duration 0.
                    if (resultList != null && !resultList.isEmpty()) {
                        selectedVideo = resultList[0]
                    }
                    val videoPath = selectedVideo?.path
                    // The video's duration is passed as the duration extra for the cutter
                    // screen.
                    val videoDuration: Long = selectedVideo?.duration ?: 0L
                    // Result comes back here as request 12 with the output path.
                    startActivityForResult(Intent(context, VideoCutActivity::class.java)
                            .putExtra("video_path", videoPath)
                            .putExtra("video_duration", videoDuration), 12)
                }
            }
            12 -> {
                data?.let {
                    val resultPath = data.getStringExtra("video_out_path")
                    hostActivity.showLoading()
                    (presenter as UserHomePresenter?)?.publishVideo(resultPath, selectedVideo?.selected ?: false)
                }
            }
        }
    }

    // Returns true to consume the back press while there is text or publishable media, so the
    // draft dialog decides what happens.
    override fun onBackPressedSupport(): Boolean {
        val content = et_publish_content.text
        if (content.isNotEmpty() || tv_right_title.isEnabled) {
            showSaveDraftDialog()
            return true
        }
        return super.onBackPressedSupport()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_left_title -> {
                val content = et_publish_content.text
                // Same test as onBackPressedSupport: empty text and publishing disabled close at
                // once.
                if (content.isEmpty() && !tv_right_title.isEnabled) {
                    pop()
                } else {
                    showSaveDraftDialog()
                }
            }
            R.id.tv_right_title -> {
                // Loading is hidden by the publishSuccess or publishError observer.
                hostActivity.showLoading()
                val content = et_publish_content.text.toString().trim()
                val poi = tv_publish_location.text.toString().trim()
                // Coordinates come from the SearchPoiEntity stored as the view's tag and are null
                // when no location was picked.
                val lng = (tv_publish_location.tag as SearchPoiEntity?)?.longitude
                val lat = (tv_publish_location.tag as SearchPoiEntity?)?.latitude
                val topicIds = StringBuilder()
                // Joins topic ids with commas, for example ids 5 and 8 give "5,8", and an empty
                // list gives "".
                topicList.forEach {
                    if (topicIds.toString().isEmpty()) {
                        topicIds.append(it.topic_id)
                    } else {
                        topicIds.append(",").append(it.topic_id)
                    }
                }
                (presenter as UserHomePresenter?)?.publish(if (albumList.size == 1) 2 else 1, content,
                        if (ll_private_comment.isSelected) 1 else 0,
                        if (fl_anonymous_publish.isSelected) 1 else 0, null, null,
                        albumList, topicIds.toString(), poi, lng, lat)
            }
            R.id.tv_dynamic_topic -> {
                val bundle = Bundle()
                bundle.putParcelableArrayList("extra_topic_list", topicList)
                // Current topics are sent so the picker can start from them; the result comes back
                // as request 1.
                startForResult(TopicSelectFragment.newInstance(bundle), 1)
            }
            R.id.tv_publish_location -> {
                // Result comes back in onFragmentResult as request 2.
                startForResult(PublishPoiFragment(), 2)
            }
            R.id.fl_anonymous_publish -> {
                // Selection state is the toggle that publish reads.
                fl_anonymous_publish.isSelected = !fl_anonymous_publish.isSelected
            }
            R.id.ll_private_comment -> {
                ll_private_comment.isSelected = !ll_private_comment.isSelected
            }
        }
    }

    // Setup happens after the enter animation, so the grid and draft appear only once the
    // transition has finished.
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        val draft = UserManager.getDraft()
        if (draft == null) {
            // With no draft, the list starts with only the add tile.
            albumList.add(placeholderEntity)
        } else {
            ViewUtils.copyList(albumList, draft.sourceList)
            et_publish_content.setText(draft.content)
            et_publish_content.setSelection(et_publish_content.text.length)
        }
        // Must run after albumList is filled, because the adapter is bound to that list.
        initAlbumAdapter(albumList)
        // Private comments start selected each time the screen is entered.
        ll_private_comment.isSelected = true
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        when(requestCode) {
            1 -> {
                // A null bundle or missing list leaves the current topics unchanged.
                val topics = data?.getParcelableArrayList<TopicListEntity>("extra_topic_list")
                topics?.let {
                    topicList.clear()
                    topicList.addAll(it)
                    initTopicAdapter(topicList)
                }
            }
            2 -> {
                val entity: SearchPoiEntity? = data?.getParcelable("publish_poi")
                entity?.let {
                    tv_publish_location.text = entity.name
                    // The tag carries the full entity that publish later reads coordinates from.
                    tv_publish_location.tag = entity
                }
            }
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Refreshes only after the preview screen was opened. notifyDataSetChanged fires the
        // data-change subscriber, which restores the placeholder.
        if (albumChanged) {
            initAlbumAdapter(albumList)
            // A stored draft gets the current list; if there is no draft, nothing is saved.
            UserManager.getDraft()?.sourceList = albumList
            albumChanged = false
        }
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        tv_left_title.setOnClickListener(this)
        tv_right_title.setOnClickListener(this)
        tv_dynamic_topic.setOnClickListener(this)
        tv_publish_location.setOnClickListener(this)
        fl_anonymous_publish.setOnClickListener(this)
        ll_private_comment.setOnClickListener(this)
        // Counter shows the current length against 160, for example "12/160".
        RxTextView.textChanges(et_publish_content).subscribe { s ->
            tv_input_count.text = String.format("%1\$s/160", s.length)
        }
    }

    override fun createPresenter(): UserHomePresenter {
        return UserHomePresenter(context)
    }

    override fun onPresenterReady() {
        super.onPresenterReady()
        // Drops the placeholder before appending the new items; the data-change subscriber may
        // then add it back at the end.
        observe((presenter as UserHomePresenter?)?.albumListData, DataCallback<List<AlbumAddEntity>> { list ->
            if (albumList.size <= 9) {
                albumList.remove(placeholderEntity)
            }
            list.forEach {
                albumList.add(it)
            }
            hostActivity.hideLoading()
            albumAdapter?.notifyDataSetChanged()
        })
        // A successful publish closes the screen without touching the draft.
        observe((presenter as UserHomePresenter?)?.publishSuccess, DataCallback<Any> {
            hostActivity.hideLoading()
            UiUtils.showToast(context, "发布成功")
            pop()
        })
        // The presenter's message is shown and the screen stays open for another try.
        observe((presenter as UserHomePresenter?)?.publishError, DataCallback<String> { message ->
            hostActivity.hideLoading()
            UiUtils.showToast(context, message)
        })
    }

    companion object {}

}

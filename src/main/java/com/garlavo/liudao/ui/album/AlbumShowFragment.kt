/*
 * Shows the user's album for one of three categories in a two-column staggered grid, loading pages
 * through AlbumPresenter and reacting to the presenter's observed results. A tab change sets
 * albumType and restarts pull-to-refresh, whose callback asks for the page at pageIndex for that
 * type. Adding media goes through a permission request, a photo or video choice, activity results
 * (3 for photos, or 4 and then 12 for a cut video) and a preview dialog before the upload call.
 * The cover and red-packet choices open AlbumSelectFragment for a result. While the first album
 * has no thumb, the fragment refuses tab changes and back presses and prompts the user to set a
 * cover.
 */
package com.garlavo.liudao.ui.album

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.garlavo.liudao.R
import com.renvafen.utils.UiUtils
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.adapter.AlbumAdapter2
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.model.entity.AlbumAddEntity
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.MultiPageEntity
import com.garlavo.liudao.ui.VideoCutActivity
import com.garlavo.liudao.ui.auth.AuthCenterFragment
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.AlbumPreviewDialog
import com.garlavo.liudao.widget.MessageDialog
import com.renvafen.adapter.recycler.RecyclerViewListeners
import com.renvafen.adapter.recycler.wrapper.EmptyStateAdapter
import com.renvafen.images.selector.bean.Video
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.tablayout.listener.OnTabSelectListener
import com.renvafen.utils.DimenUtils
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.ActionSheet
import com.renvafen.widget.PromptDialog
import kotlinx.android.synthetic.main.fragment_album_show.*

/**
 * 相册展示
 */
class AlbumShowFragment : BaseListFragment<AlbumListEntity>() {

    companion object

    // Video picked in the result for request 4. It is kept so the later result for request 12 can
    // use it: its path and duration go to VideoCutActivity, and its selected flag goes to
    // uploadVideo.
    private var seletedVideo: Video? = null
    // Set together with pendingAlbum when an item opens the preview. onSupportVisible checks it,
    // puts pendingAlbum back, redraws and clears it.
    private var needRefresh: Boolean = false
    // First album, taken out of albums before the preview opens, so it can be re-inserted at index
    // 0 on return.
    private var pendingAlbum: AlbumListEntity? = null
    // True only after the 上传照片 cover option. It makes the next upload pass 1 as its last argument
    // instead of null. requestMediaPermissions resets it.
    private var coverRequested: Boolean = false
    // Category sent with every load, upload and select call. Values 2, 3 and 4 match tab positions
    // 0, 1 and 2, so the default matches the first tab.
    private var albumType = 2

    override fun getLayoutId(): Int {
        return R.layout.fragment_album_show
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener {
            pop()
        }
        // Forwards the layout's refresh callback to this fragment's onRefresh, which asks the
        // presenter for a page.
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                this@AlbumShowFragment.onRefresh()
            }
        })
        title_bar.setRightTitleClickListener {
            // The red-packet action needs at least one album. Users whose video_auth is not 1 are
            // sent to AuthCenterFragment; others pick an album through request 2.
            if (albums.size == 0)
                UiUtils.showToast(context, "请先上传图片/视频")
            else {
                val userInfo = LocalDataCache.userInfoTable
                if (userInfo.video_auth != 1) {
                    MessageDialog(context)
                        .build()
                        .setMessage("通过人工视频认证后可用此功能")
                        .setPositiveButton(getString(R.string.to_auth)) {
                            start(AuthCenterFragment())
                        }
                        .setCancelable(false)
                        .show()
                } else {
                    MessageDialog(context)
                        .build()
                        .setMessage("可以把一张照片（或视频）设为红包照片，他人查看需付${userInfo.album_packet_price}元红包")
                        .setPositiveButton("设置红包照片") {
                            val bundle = Bundle()
                            // Sent with select_type 2 and request code 2; onFragmentResult handles
                            // code 2 by calling setCover with the chosen album_id.
                            bundle.putInt("album_type", albumType)
                            bundle.putInt("select_type", 2)
                            this@AlbumShowFragment.startForResult(
                                AlbumSelectFragment.newInstance(bundle), 2
                            )
                        }
                        .setCancelable(false)
                        .show()
                }
            }
        }
        iv_album_upload.setOnClickListener { requestMediaPermissions() }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        tab_album_show.setTabData(arrayOf("姿态展示", "行头展示", "才艺展示"))
        tab_album_show.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {
            }

            override fun onTabSelect(position: Int) {
                // Tab switching is refused while the first album has no thumb. The prompt offers
                // the cover options, and currentTab is set back to albumType - 2; for example,
                // albumType 3 restores tab 1.
                if (albums.isNotEmpty() && albums[0].thumb == null) {
                    MessageDialog(context)
                        .build()
                        .setMessage("你还未设置封面")
                        .setPositiveButton("设置封面") {
                            showCoverOptionsDialog()
                        }
                        .setCancelable(false)
                        .show()
                    tab_album_show.currentTab = albumType - 2
                } else {
                    // Tab position 0..2 becomes albumType 2..4, and the refresh then reloads the
                    // list with the new type.
                    albumType = position + 2
                    pr_layout.startRefresh()
                }
            }
        })
        // The first load starts only after the enter animation has finished.
        pr_layout.startRefresh()
    }

    override fun initList(items: ArrayList<AlbumListEntity>) {
        // The adapter chain is built only once; later calls just notify listAdapter.
        if (adapter == null) {
            adapter = AlbumAdapter2(context, items, R.layout.recycler_item_album_show)
            rv_album_list.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            val screenWidth = ScreenUtils.getScreenWidth(context)
            rv_album_list.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
                    // No offsets are applied while albums is empty.
                    if (albums.size == 0) return
                    val itemWidth = DimenUtils.dp2px(334)
                    val sepWidth = DimenUtils.dp2px(30)
                    // Worked example with a 1080 screen width, itemWidth 334 and sepWidth 30:
                    // centerRange is 206, halfRange 103 and offset -73. The side inset is
                    // therefore -146 and the top is 24.
                    val centerRange = screenWidth / 2 - itemWidth
                    val halfRange = centerRange / 2
                    val offset = sepWidth - halfRange

                    val lp = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
                    // Span 0 (the left column) gets the inset on its left side; the other span
                    // gets it on its right side.
                    if (lp.spanIndex == 0) {
                        outRect.left = (offset * 2).toInt()
                    } else {
                        outRect.right = (offset * 2).toInt()
                    }
                    outRect.top = (sepWidth.toFloat() * 0.8f).toInt()
                }
            })
            // Wraps the album adapter so an empty list shows layout_album_show_empty. Its title,
            // picture and upload button depend on albumType.
            val emptyAdapter = object : EmptyStateAdapter(context, adapter) {
                override fun onBindEmptyHolder(holder: View) {
                    super.onBindEmptyHolder(holder)
                    val title = holder.findViewById<TextView>(R.id.tv_empty_title)
                    title.text = when (albumType) {
                        2 -> "你还没有上传过姿态展示哦"
                        3 -> "你还没有上传过行头展示哦"
                        4 -> "你还没有上传过才艺展示哦"
                        else -> "暂无图片/视频~"
                    }

                    // Within each category, the picture depends on sex and attribute. The cases
                    // are sex 2 and attribute 3 together, sex 2 alone, attribute 3 alone, or
                    // neither, each checked in that order.
                    val sex = LocalDataCache.userInfoTable.sex
                    val real = LocalDataCache.userInfoTable.attribute
                    val iv = holder.findViewById<ImageView>(R.id.iv_album_empty)
                    val idRes = when (albumType) {
                        2 ->
                            if (sex == 2 && real == 3) R.drawable.ic_album_posture_empty4
                            else if (sex == 2) R.drawable.ic_album_posture_empty2
                            else if (real == 3) R.drawable.ic_album_posture_empty3
                            else R.drawable.ic_album_posture_empty
                        3 ->
                            if (sex == 2 && real == 3) R.drawable.ic_album_outfit_empty4
                            else if (sex == 2) R.drawable.ic_album_outfit_empty2
                            else if (real == 3) R.drawable.ic_album_outfit_empty3
                            else R.drawable.ic_album_outfit_empty
                        4 ->
                            if (sex == 2 && real == 3) R.drawable.ic_album_art_empty3
                            else if (sex == 2) R.drawable.ic_album_art_empty2
                            else if (real == 3) R.drawable.ic_album_art_empty3
                            else R.drawable.ic_album_art_empty
                        else -> R.drawable.ic_empty_data
                    }
                    iv.setImageResource(idRes)

                    // The empty view's button starts the same permission and add flow as
                    // iv_album_upload.
                    holder.findViewById<Button>(R.id.btn_upload_album).setOnClickListener {
                        requestMediaPermissions()
                    }
                }
            }
            emptyAdapter.setEmptyLayoutId(R.layout.layout_album_show_empty)
            // listAdapter is the wrapped chain the RecyclerView actually uses, so refresh
            // notifications go to it rather than to the inner adapter.
            listAdapter = wrap(emptyAdapter)
            rv_album_list.adapter = listAdapter

            val adpt = adapter as AlbumAdapter2?
            adpt?.setOnItemClickListener(object : RecyclerViewListeners.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val album = (adapter as AlbumAdapter2?)?.getItem(position)
                    // Tapping an album with is_album_cover equal to 1 does nothing.
                    if (null != album && album.is_album_cover == 1) return
                    // The preview receives albums without its first entry, so the clicked position
                    // is shifted down by one; position 3 opens the preview at index 2. needRefresh
                    // lets onSupportVisible restore the removed entry.
                    pendingAlbum = albums[0]
                    // 需排除制定相片
                    albums.removeAt(0)
                    val bundle = Bundle()
                    bundle.putInt("album_type", albumType)
                    bundle.putInt("album_position", position - 1)
                    bundle.putParcelableArrayList("album_list", albums)
                    start(AlbumPreviewFragment2.newInstance(bundle))
                    needRefresh = true
                }
            })
            adpt?.setOnAlbumActionListener(object : AlbumAdapter2.OnAlbumActionListener {
                // Edits the text of an existing album: saving shows loading and sends the new
                // description with the album's album_id.
                override fun onPreview(album: AlbumListEntity) {
                    AlbumPreviewDialog(context)
                        .build()
                        .setThumb(album.thumb)
                        .setVideo(album.show_type == 3)
                        .setText(album.text)
                        .setListener(object : AlbumPreviewDialog.PreviewListener {
                            override fun onSave(desc: String) {
                                activity.showLoading()
                                (presenter as AlbumPresenter?)?.updateDesc(album.album_id, desc)
                            }
                        })
                        .setCancelable(false)
                        .show()
                }

                override fun onSetCover() {
                    this@AlbumShowFragment.showCoverOptionsDialog()
                }
            })
        } else
            listAdapter?.notifyDataSetChanged()
    }

    // Refresh and load-more both request the page at pageIndex for the current albumType, with
    // null as the first argument. The base-class call runs first.
    override fun onRefresh() {
        super.onRefresh()
        (presenter as AlbumPresenter?)?.loadPage(null, albumType, pageIndex)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        (presenter as AlbumPresenter?)?.loadPage(null, albumType, pageIndex)
    }

    override fun createPresenter(): AlbumPresenter {
        return AlbumPresenter(context)
    }

    override fun bindPresenter() {
        super.bindPresenter()

        // Only non-cache pages end the refresh spinner. After applyPage, the floating upload icon
        // is shown only when albums has entries, because the empty view has its own upload button.
        observe((presenter as AlbumPresenter?)?.albumListData(), object : DataCallback<MultiPageEntity<AlbumListEntity>> {
            override fun onChanged(data: MultiPageEntity<AlbumListEntity>?) {
                if (!data!!.isCache) pr_layout.stopRefresh()
                applyPage(data)
                iv_album_upload.setVisible(albums.size > 0)
            }
        })
        observe((presenter as AlbumPresenter?)?.albumAddData(), object : DataCallback<List<AlbumAddEntity>> {
            override fun onChanged(data: List<AlbumAddEntity>?) {
                activity.hideLoading()
                var isSaved = false

                // Only the first entity is previewed, so data must be non-null and hold at least
                // one entry or this line throws.
                val cfmEntity: AlbumAddEntity = data!![0]

                AlbumPreviewDialog(context)
                    .build()
                    .setThumb(if (cfmEntity.source_type == 2) cfmEntity.cover_url else cfmEntity.source_url2)
                    .setVideo(cfmEntity.show_type == 3)
                    .setListener(object : AlbumPreviewDialog.PreviewListener {
                        override fun onSave(desc: String) {
                            activity.showLoading()
                            (presenter as AlbumPresenter?)?.upload(albumType, data, desc, if (coverRequested) 1 else null)
                            isSaved = true
                        }
                    })
                    .setCancelable(false)
                    .setOnDismissListener {
                        // If the dialog closes without a save, the entity is handed back through
                        // onPreviewCancelled.
                        if (!isSaved) {
                            (presenter as AlbumPresenter?)?.onPreviewCancelled(cfmEntity)
                        }
                    }
                    .show()
            }
        })
        // After a delete, and after a successful cover set below, the list reloads through
        // onRefresh.
        observe((presenter as AlbumPresenter?)?.deleteData, object : DataCallback<Any> {
            override fun onChanged(data: Any?) {
                activity.hideLoading()
                onRefresh()
            }
        })
        observe((presenter as AlbumPresenter?)?.setCoverData(), object : DataCallback<Any> {
            override fun onChanged(data: Any?) {
                activity.hideLoading()
                UiUtils.showToast(context, "设置成功")
                onRefresh()
            }
        })
        // On an error, loading and refresh state are cleared, listAdapter is bound again, and the
        // message is shown as a toast.
        observe((presenter as AlbumPresenter?)?.errorData, object : DataCallback<String> {
            override fun onChanged(data: String?) {
                activity.hideLoading()
                pr_layout.stopRefresh()
                bindAdapter(listAdapter)
                UiUtils.showToast(context, data)
            }
        })
    }

    private fun requestMediaPermissions() {
        // Adding is refused when albums.size equals 50.
        if (albums.size == 50) UiUtils.showToast(context, "相册数量已达限制")
        else {
            XXPermissions.with(activity)
                .permission(Permission.CAMERA)
                .permission(Permission.Group.STORAGE)
                .request(object : OnPermission {
                    override fun hasPermission(granted: List<String>, all: Boolean) {
                        // The photo or video choice appears only when every requested permission
                        // is granted.
                        if (all) {
                            showAddTypeDialog()
                        }
                    }

                    override fun noPermission(denied: List<String>, quick: Boolean) {
                        // If the camera permission is the first denied entry, the camera hint is
                        // shown; any other denial gets the storage hint. Both prompts offer a
                        // button to the permission settings page.
                        if (denied.isNotEmpty() && denied[0] == Permission.CAMERA)
                            PromptDialog(context)
                                .build()
                                .setTitle("温馨提示")
                                .setMessage(getString(R.string.apply_permission_camera_hint))
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton("带我去设置") { XXPermissions.gotoPermissionSettings(context) }
                                .show()
                        else PromptDialog(context)
                            .build()
                            .setTitle("温馨提示")
                            .setMessage(getString(R.string.apply_permission_storage_hint))
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton("带我去设置") { XXPermissions.gotoPermissionSettings(context) }
                            .show()
                    }
                })
            // This runs right after request() is issued, so an ordinary add does not carry the
            // cover flag. The cover path skips this method and sets the flag in
            // showCoverOptionsDialog.
            coverRequested = false
        }
    }

    private fun showAddTypeDialog() {
        ActionSheet(context)
            .build()
            .addItem("传照片", "#333333") {
                // The photo and video items differ only in the first argument, 0 or 1.
                startAlbum(0, 1, false, true, true)
            }
            .addItem("传视频", "#333333") {
                startAlbum(1, 1, false, true, true)
            }
            .setCancelable(false)
            .show()
    }

    private fun showCoverOptionsDialog() {
        ActionSheet(context)
            .build()
            .addItem("上传照片", "#333333") {
                // Same call as the photo add but with a last argument of false. coverRequested is
                // set after startAlbum so the following upload is sent as a cover.
                startAlbum(0, 1, false, true, false)
                coverRequested = true
            }
            .addItem("从现有的照片中选取", "#333333") {
                val bundle = Bundle()
                bundle.putInt("album_type", albumType)
                // Sent with select_type 1 and request code 1; onFragmentResult handles code 1 by
                // calling selectAlbum.
                bundle.putInt("select_type", 1)
                this@AlbumShowFragment.startForResult(
                    AlbumSelectFragment.newInstance(bundle), 1
                )
            }
            .setCancelable(false)
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onBackPressedSupport(): Boolean {
        // Back is consumed, by returning true, while the first album lacks a thumb; this is the
        // same guard used for tab switching.
        return if (albums.isNotEmpty() && albums[0].thumb == null) {
            MessageDialog(context)
                .build()
                .setMessage("你还未设置封面")
                .setPositiveButton("设置封面") {
                    showCoverOptionsDialog()
                }
                .setCancelable(false)
                .show()
            true
        } else {
            super.onBackPressedSupport()
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        when (requestCode) {
            // Both codes read selected_album and show loading before calling the presenter. The
            // bundle must contain the album, because album_id is read without a null check.
            1 -> data?.let {
                val album = it.getParcelable<AlbumListEntity>("selected_album")
                activity.showLoading()
                (presenter as AlbumPresenter?)?.selectAlbum(album.album_id)
            }
            2 -> data?.let {
                val album = it.getParcelable<AlbumListEntity>("selected_album")
                activity.showLoading()
                (presenter as AlbumPresenter?)?.setCover(album.album_id)
            }
            else -> Unit
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Code 3: the chosen photos are uploaded directly.
            3 -> data?.let {
                val select = it.getParcelableArrayListExtra<Video>("select_result")
                activity.showLoading()
                (presenter as AlbumPresenter?)?.uploadImages(select)
            }
            // Code 4: the first chosen video is kept in seletedVideo and passed to
            // VideoCutActivity under request 12. If the result is empty, any earlier seletedVideo
            // is reused, and the duration falls back to 0.
            4 -> data?.let {
                val select = it.getParcelableArrayListExtra<Video>("select_result")
                if (select?.isNotEmpty() == true) seletedVideo = select[0]
                startActivityForResult(
                    Intent(context, VideoCutActivity::class.java)
                        .putExtra("video_path", seletedVideo?.path)
                        .putExtra("video_duration", seletedVideo?.duration ?: 0L),
                    12
                )
            }
            // Code 12: the cut file's path is uploaded together with seletedVideo's selected flag,
            // or false if there is no video.
            12 -> data?.let {
                val videoPath = it.getStringExtra("video_out_path")
                activity.showLoading()
                (presenter as AlbumPresenter?)?.uploadVideo(videoPath, seletedVideo?.selected ?: false)
            }
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // On returning from the preview, the first album removed earlier goes back to index 0 and
        // the list redraws once.
        if (needRefresh) {
            pendingAlbum?.let {
                albums.add(0, it)
            }
            listAdapter?.notifyDataSetChanged()
            needRefresh = false
        }
    }
}

/*
 * Shows a swipeable full-screen preview of album items passed in through router arguments. A
 * title-bar action deletes the current item, and bottom controls toggle its access, move it to
 * another album type or make it the cover. initView injects the arguments and wires the listeners,
 * loadInitialData builds the pager, and every page change runs updateTitle, which restyles the
 * controls and requests that item's details. Each action shows loading and calls the view model;
 * observers in initObservers dismiss it, edit albumList, then rebuild the pager or leave.
 * position, albumList and coverAlbumId are shared by all these paths.
 */
package com.garlavo.liudao.ui.album

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.adapter.AlbumPreviewAdapter2
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.event.NameHolder
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.AlbumEditDialog
import com.garlavo.liudao.widget.CustomActionDialog
import com.renvafen.albums.photoview.PhotoViewPager
import com.renvafen.router.ParamBinder
import com.renvafen.router.Router
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import com.renvafen.videoplayer.JCVideoPlayer
import com.renvafen.widget.ActionSheet
import com.renvafen.widget.AlertDialog
import com.renvafen.widget.AppTitleBar

/**
 * Acts as its own click listener, so the three bottom controls share one onClick dispatch keyed by
 * view id.
 */
class AlbumPreviewFragment2 : LifecycleFragment<AlbumViewModel>(), View.OnClickListener {

    /**
     * Index into albumList of the page on screen; onPageSelected keeps it current, and the
     * albumResult observer adjusts it after a removal.
     */
    @JvmField
    var position: Int = 0
    /**
     * Handed to the adapter through setData, so removing entries here changes what the pager shows
     * once setupPager runs again.
     */
    @JvmField
    var albumList: ArrayList<AlbumListEntity>? = null
    /**
     * Created on the first setupPager call only; later calls reuse it and just reset its data.
     */
    private var adapter: AlbumPreviewAdapter2? = null
    /**
     * Param overwrites the default 1 from "album_type", and a missing key yields 0; only the value
     * 1 turns on the last-verified check in the delete flow.
     */
    @JvmField
    var albumType: Int = 1
    /**
     * Compared with each item's album_id to decide the cover button state; also replaced by
     * NameHolder events from RxBus.
     */
    @JvmField
    var coverAlbumId: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_album_preview
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        view!!.findViewById<AppTitleBar>(ViewIds.ViewId.title_bar).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                popBack()
            }
        })
        // Router injection fills position, albumList, albumType and coverAlbumId through Param,
        // before loadInitialData builds the pager from them.
        Router.getInstance().inject(this)
        // Opens a delete sheet for the current page and does nothing while albumList is null; the
        // sheet title depends on whether source_type is 2.
        view!!.findViewById<AppTitleBar>(ViewIds.ViewId.title_bar).setRightImage3ClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                albumList?.let {
                    val item = albumList?.get(position)
                    ActionSheet(context).builder()
                            .setTitle(if (item?.source_type == 2) "要删除这段视频吗？" else "要删除这张照片吗？")
                            .addSheetItem("删除", "#E32E2B", object : ActionSheet.ActionSheetListener {
                                override fun onClick(which: Int) {
                                    if (item == null) {
                                        return
                                    }
                                    // true when the item is the only remaining AI-verified one
                                    var authLastOne = false
                                    // Example: with albumType 1 and only the chosen item having
                                    // auth_stats 1, the loop finds no other match, so authLastOne
                                    // stays true and a confirmation appears; a second verified
                                    // item skips the confirmation.
                                    if (albumType == 1 && item.auth_stats == 1) {
                                        authLastOne = true
                                        albumList?.forEach {
                                            if (it.auth_stats == 1 && it.album_id != item.album_id) {
                                                authLastOne = false
                                            }
                                        }
                                    }
                                    if (authLastOne) {
                                        AlertDialog(context).builder()
                                                .setMessage("当前是最后一张AI认证的${if (item.source_type == 2) "视频" else "照片"}，删除后你的\"相册认证\"将被取消")
                                                .setNegativeButton(getString(R.string.cancel), null)
                                                .setPositiveButton("删除", View.OnClickListener {
                                                    mActivity.showLoading()
                                                    // Only this confirmed branch passes the whole list
                                                    // to refreshAlbumAuth along with the item.
                                                    viewModel
                                                            .refreshAlbumAuth(item, albumList)
                                                })
                                                .setCanceledOnTouchOutside(true)
                                                .show()
                                    } else {
                                        // The outcome arrives through the albumResult observer,
                                        // which dismisses the loading state.
                                        mActivity.showLoading()
                                        viewModel
                                                .refreshAlbumAuth(item)
                                    }


                                }
                            })
                            .setCanceledOnTouchOutside(true)
                            .show()
                }

            }
        })

        view!!.findViewById<ImageView>(ViewIds.ViewId.iv_album_snapchat).setOnClickListener(this)
        view!!.findViewById<TextView>(ViewIds.ViewId.tv_album_move).setOnClickListener(this)
        view!!.findViewById<TextView>(ViewIds.ViewId.tv_set_cover).setOnClickListener(this)
    }

    /**
     * Runs after injection; with no list passed in, the pager is never built.
     */
    override fun loadInitialData(savedInstanceState: Bundle?) {
        super.loadInitialData(savedInstanceState)

        albumList?.let {
            setupPager(position, albumList)
            // setupPager already called updateTitle for this index, so the title and controls are
            // right even if no page-change callback fires here.
            view!!.findViewById<PhotoViewPager>(ViewIds.ViewId.vp_album_preview).setCurrentItem(position)
        }
    }

    /**
     * The first call creates the adapter and attaches the page listener; later calls only refresh
     * the data. The parameter shadows the field of the same name.
     */
    private fun setupPager(position: Int, albumList: ArrayList<AlbumListEntity>?) {
        if (adapter == null) {
            adapter = AlbumPreviewAdapter2(context)
            adapter?.setData(albumList)
            view!!.findViewById<PhotoViewPager>(ViewIds.ViewId.vp_album_preview).adapter = adapter
            view!!.findViewById<PhotoViewPager>(ViewIds.ViewId.vp_album_preview).setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                // Stops any playing video, restyles the controls for the new page and stores the
                // index; the this@ qualifier is needed because the parameter hides the field.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    JCVideoPlayer.releaseAllVideos()
                    updateTitle(position)
                    this@AlbumPreviewFragment2.position = position
                }
            })
        } else {
            adapter?.setData(albumList)
            adapter?.notifyDataSetChanged()
        }

        // Both branches end here, so the controls always match the given index after a rebuild.
        updateTitle(position)
    }

    /**
     * The title reads index plus one over size, e.g. index 1 of 5 shows "2/5", and is blank for a
     * single item. The cover button is visible when the item meets the cover condition or already
     * is the cover, and enabled only when it meets the condition and is not yet the cover.
     */
    private fun updateTitle(position: Int) {
        val size = albumList?.size
        view!!.findViewById<AppTitleBar>(ViewIds.ViewId.title_bar).setTitle(if (size == 1) "" else "${position + 1}/${size}")
        val item = albumList?.get(position)

        val cover = if (item?.is_cover_condition == 1) true else false
        val isCover = coverAlbumId == item?.album_id
        view!!.findViewById<ImageView>(ViewIds.ViewId.iv_album_snapchat).isSelected = item?.show_type in 3..4
        view!!.findViewById<TextView>(ViewIds.ViewId.tv_album_move).setVisible(item?.change_album_type in 2..4)
        view!!.findViewById<TextView>(ViewIds.ViewId.tv_set_cover).setVisible(cover || isCover)
        view!!.findViewById<TextView>(ViewIds.ViewId.tv_set_cover).isEnabled = !(!cover || isCover)
        // The current cover gets the filled background, white text and the "already set" label;
        // every other item gets the framed style.
        view!!.findViewById<TextView>(ViewIds.ViewId.tv_set_cover).setBackgroundResource(if (isCover) R.drawable.btn_album_set_cover_bg else R.drawable.btn_album_set_cover_frame)
        view!!.findViewById<TextView>(ViewIds.ViewId.tv_set_cover).setTextColor(if (isCover) 0xFFFFFFFF.toInt() else 0xFFB49982.toInt())
        view!!.findViewById<TextView>(ViewIds.ViewId.tv_set_cover).text = if (isCover) "已设为封面" else "设为封面"


        // Requests fresh details on every page change; the albumDetailResult observer then
        // re-applies the cover button with the returned is_cover_condition.
        viewModel.loadAlbumDetail(item?.album_id)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_album_snapchat -> {
                val item = albumList?.get(position)
                // A show_type of 3 or 4 counts as the toggle being on, which selects 2 instead of
                // 1 for updateAlbumAccess.
                val isReject = item?.show_type in 3..4

                // Turning the toggle on is refused for the cover item, but turning it off still
                // goes through.
                if (!isReject && item?.album_id == coverAlbumId) {
                    UiUtils.showToast(context, "封面无法设为阅后即焚")
                    return
                }
                mActivity.showLoading()
                viewModel.updateAlbumAccess(item, if (isReject) 2 else 1)
            }

            R.id.tv_album_move -> {
                val item = albumList?.get(position)
                // The entry whose number equals change_album_type gets the recommended suffix
                // appended to its label.
                val isRecommond = item?.change_album_type
                ActionSheet(context).builder()
                        .setTitle("把该内容移动到")
                        .addSheetItem("${if (isRecommond == 2) "姿态展示 (推荐)" else "姿态展示"}", "#333333", object : ActionSheet.ActionSheetListener {
                            override fun onClick(which: Int) {
                                // Each entry passes its own album type.
                                showShareDialog(item, 2)
                            }
                        })
                        .addSheetItem("${if (isRecommond == 3) "行头展示 (推荐)" else "行头展示"}", "#333333", object : ActionSheet.ActionSheetListener {
                            override fun onClick(which: Int) {
                                showShareDialog(item, 3)
                            }
                        })
                        .addSheetItem("${if (isRecommond == 4) "才艺展示 (推荐)" else "才艺展示"}", "#333333", object : ActionSheet.ActionSheetListener {
                            override fun onClick(which: Int) {
                                showShareDialog(item, 4)
                            }
                        })
                        .setCanceledOnTouchOutside(true)
                        .show()
            }
            // The confirmation text changes when show_type is 3 or 4; confirming calls unlikeAlbum
            // with the current item.
            R.id.tv_set_cover -> {
                val item = albumList?.get(position)
                CustomActionDialog(context).show3()
                        .setMessage(if (item?.show_type in 3..4) "设为封面后${if (item?.source_type == 2) "视频" else "照片"}将变为公开" else "是否设为封面")
                        .setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                            mActivity.showLoading()
                            viewModel.unlikeAlbum(item)
                        })
                        .setCanceledOnTouchOutside(true)
                        .show()
            }


            else -> {

            }
        }
    }

    /**
     * Shows the item's thumbnail in an edit dialog. On confirm it sends the album id, the chosen
     * target type, the entered description, and 3 or 1 depending on whether show_type is 3 or 4.
     */
    private fun showShareDialog(item: AlbumListEntity?, isRecommond: Int?) {
        AlbumEditDialog(context)
                .initViews()
                .loadAvatar(item?.thumb)
                .setSnapVisible(item?.show_type in 3..4)
                .setCallback(object : AlbumEditDialog.DescriptionListener {

                    override fun onConfirm(description: String) {
                        mActivity.showLoading()
                        viewModel
                                .reportAlbum(item?.album_id, isRecommond, description, if (item?.show_type in 3..4) 3 else 1)
                    }
                })
                .setCanceledOnTouchOutside(false)
                .show()
    }

    override fun initObservers() {
        // Removes the returned album from the list; when it was the only entry, the screen closes
        // instead of rebuilding.
        viewModel.albumResult?.observe(this, Observer { album ->
            mActivity.dismissLoading()
            if (albumList?.size == 1) {
                albumList?.remove(album)
                popBack()
            } else {
                albumList?.remove(album)
                // Steps back one page only when the removed entry was the last, e.g. deleting
                // page 3 of 3 (index 2) moves to index 1; any other index stays and shows the entry
                // that slid into its place.
                position = if (position < (albumList?.size ?: 0)) position else position - 1
                setupPager(position, albumList)
                view!!.findViewById<PhotoViewPager>(ViewIds.ViewId.vp_album_preview).setCurrentItem(position)
            }
        })

        // Rebuilds at the same index so the title and controls reflect the updated item.
        viewModel.reportResult?.observe(this, Observer {
            mActivity.dismissLoading()
            UiUtils.showToast(context, "设置成功")
            setupPager(position, albumList)
        })

        // Treats the current page's item as moved out of this list, removes it and leaves the
        // screen.
        viewModel.deleteResult?.observe(this, Observer {

            mActivity.dismissLoading()
            UiUtils.showToast(context, "移动成功")
            val album = albumList?.get(position)
            albumList?.remove(album)
            popBack()
        })

        // is_cover_condition is copied only when the reply matches the current page's item, so a
        // late reply for an earlier page cannot alter it; the button is still restyled from the
        // current item.
        viewModel.albumDetailResult?.observe(this, Observer { albumEntity ->
            val item = albumList?.get(position)
            if (item?.album_id == albumEntity?.album_id) {
                item?.is_cover_condition = albumEntity?.is_cover_condition
            }
            val isEntityCover = item?.is_cover_condition == 1
            val isCover = coverAlbumId == item?.album_id
            view!!.findViewById<TextView>(ViewIds.ViewId.tv_set_cover).setVisible(isEntityCover || isCover)
            view!!.findViewById<TextView>(ViewIds.ViewId.tv_set_cover).isEnabled = !(!isEntityCover || isCover)
            view!!.findViewById<TextView>(ViewIds.ViewId.tv_set_cover).setBackgroundResource(if (isCover) R.drawable.btn_album_set_cover_bg else R.drawable.btn_album_set_cover_frame)
            view!!.findViewById<TextView>(ViewIds.ViewId.tv_set_cover).setTextColor(if (isCover) 0xFFFFFFFF.toInt() else 0xFFB49982.toInt())
            view!!.findViewById<TextView>(ViewIds.ViewId.tv_set_cover).text = if (isCover) "已设为封面" else "设为封面"

        })

        // Any message from the view model also ends the loading state started by the actions
        // above.
        viewModel.messageLiveData.observe(this, Observer { message ->
            mActivity.dismissLoading()
            UiUtils.showToast(context, message)

        })


    }

    /**
     * Resumes video playback when the fragment becomes visible again.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        JCVideoPlayer.goOnPlayOnResume()
    }

    /**
     * Releases players while hidden so no video keeps playing behind another screen.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        JCVideoPlayer.releaseAllVideos()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        JCVideoPlayer.clearAllVideos()
        // Ends the subscription added in registerRxBus once the view is gone.
        RxBus.getInstance().unregister(this)
    }

    /**
     * A NameHolder event's name becomes the new cover id; the controls pick it up on the next
     * updateTitle or detail result.
     */
    override fun registerRxBus() {
        super.registerRxBus()
        RxBus.getInstance().addSubscription(this, RxBus.getInstance().toObservable(NameHolder::class.java)
                .subscribeWith(object : RxBusObserver<NameHolder>() {
                    override fun onEvent(event: NameHolder) {
                        coverAlbumId = event.name
                    }
                }))
    }

    /**
     * Copies the launch arguments into the fragment fields. It requires non-null arguments, since
     * the !! throws otherwise, and missing int keys read as 0.
     */
    class Param : ParamBinder {
        override fun bindParam(host: Any) {
            val target = host as AlbumPreviewFragment2
            val args = target.arguments!!

            target.albumType = args.getInt("album_type")
            target.position = args.getInt("album_position")
            target.albumList = args.getParcelableArrayList("album_list")
            target.coverAlbumId = args.getString("album_cover_id")

        }

    }

    /**
     * Registers this fragment as a FRAGMENT route, keyed by its path.
     */
    class Route : RouteRegistry {
        override fun registerRoute(routes: MutableMap<String?, RouteMeta>) {
            RouteMeta.of(RouteType.FRAGMENT, AlbumPreviewFragment2::class.java, "liudao://album/preview2")
                    .run { routes[this.path] = this }
        }
    }
}

/*
 * Lets the user build a list of album entries, each a photo or a cut video, in a three-column
 * grid, then submit it through AlbumPresenter. The grid and AlbumPresenter share the `entities`
 * list, which ends with a sentinel "add" entry while the list is below 15 items. Picking media
 * starts the image picker (result 3) or the video picker (result 4), which chains into
 * VideoCutActivity (result 12). Each result goes to the presenter, and the presenter's albumList
 * observer merges the new entries back into `entities`. The grid is built once, in
 * onEnterAnimationEnd, after the first sentinel is added.
 */
package com.garlavo.liudao.ui.album

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.garlavo.liudao.R
import com.garlavo.liudao.ResourceIds.ViewIds
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.adapter.PhotoGridAdapter
import com.garlavo.liudao.base.BasePresenter
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.base.MVVMFragment
import com.garlavo.liudao.model.entity.AlbumAddEntity
import com.garlavo.liudao.ui.VideoCutActivity
import com.garlavo.liudao.ui.login.LoginHelper
import com.garlavo.liudao.widget.DragItemAdapter
import com.garlavo.liudao.widget.DragItemTouchCallback
import com.renvafen.adapter.recyclerview.RecyclerViewListeners
import com.renvafen.images.selector.bean.Video
import com.renvafen.utils.DimenUtils
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.ActionSheet
import com.renvafen.widget.AppTitleBar
import com.renvafen.widget.MessageDialog

class AlbumAddFragment : MVVMFragment() {
    override fun getLayoutId() = R.layout.fragment_album_add
    override fun createPresenter(): BasePresenter = createAlbumPresenter();
    /**
     * Returned by createPresenter. Every later use casts `presenter` back to this type with a safe
     * call, so nothing runs while it is null.
     */
    fun createAlbumPresenter(): AlbumPresenter {
        return AlbumPresenter(context);
    }

    //adapter
    private var adapter: PhotoGridAdapter? = null;
    /**
     * The sentinel is this single instance, and every add and remove of the tile uses it. The
     * click handler recognises it by `source_type == -1`.
     */
    private var addEntity = AlbumAddEntity(-1);//标记为加号
    /**
     * The list given to PhotoGridAdapter. It is mutated in place and then redrawn with
     * notifyDataSetChanged.
     */
    private val entities = arrayListOf<AlbumAddEntity>();
    /**
     * Set when a real tile opens AlbumPreviewFragment, which first strips the sentinel.
     * onSupportVisible restores the sentinel once and clears the flag.
     */
    private var pendingRefresh = false;//执行预览之后 回来需要刷新数据
    /**
     * Kept across results: the video picker sets it, and the cutter result later reads its
     * `selected` flag. An empty picker result leaves the previous video here.
     */
    private var selectedVideo: Video? = null;

    override fun viewCreate(bundle: Bundle?) {
        setStatusBarColor(R.color.title_bar_color);

        // The title-bar action opens the picker sheet directly, without the permission request
        // that the grid's add tile makes.
        requireView().findViewById<AppTitleBar>(ViewIds.title_bar).setRightTitleClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Uses an exact match, so only a list of exactly 50 entries, sentinel included, is
                // refused.
                if (entities.size == 50) {
                    ToastUtils.show(context, "\u76f8\u518c\u6570\u91cf\u5df2\u8fbe\u9650\u5236");
                    return;
                }
                showSelectDialog();
            }
        });

        requireView().findViewById<Button>(ViewIds.btn_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The loading indicator is dismissed only by the presenter's albumList, loginState
                // or errorMessage callbacks.
                mActivity.showLoading();
                (presenter as AlbumPresenter?)?.submitEntities(entities);
            }
        });
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState);
        // Runs before refreshPhotoGrid creates the adapter, so the grid's first frame already
        // shows the add tile alone.
        entities.add(addEntity);
        refreshPhotoGrid(entities);
    }

    override fun onSupportVisible() {
        super.onSupportVisible();
        if (pendingRefresh) {
            // The sentinel goes back at the end of the list. Real items keep the positions that
            // the preview was opened with.
            if (entities.size < 15) {
                entities.add(addEntity);
                requireView().findViewById<AppTitleBar>(ViewIds.title_bar).setRightTitle("");
            }
            refreshPhotoGrid(entities);
            pendingRefresh = false;
        }
    }

    /**
     * Registers the presenter's three streams. Each stream handler dismisses the loading indicator
     * started by a submit or a media pick.
     */
    override fun onPresenterReady() {
        super.onPresenterReady();
        observe((presenter as AlbumPresenter?)?.albumList(), object : DataCallback<List<AlbumAddEntity>> {
            override fun onChanged(list: List<AlbumAddEntity>?) {
                // Removes the sentinel before appending so it stays last. For example, [add] plus
                // three new items becomes three items, and then the sentinel is re-added, giving
                // four.
                if (entities.size <= 15) {
                    entities.remove(addEntity); //去除加号item
                }
                list?.forEach {
                    entities.add(it);
                }

                // Beyond that bound no sentinel is added, so new media can only be picked through
                // the title-bar action, which gets its text here.
                if (entities.size < 15) entities.add(addEntity);
                else {
                    requireView().findViewById<AppTitleBar>(ViewIds.title_bar).setRightTitle("\u6dfb\u52a0");
                }
                mActivity.dismissLoading();
                adapter?.notifyDataSetChanged();

                // A size above 1 means at least one real entry when the sentinel is present. With
                // 15 or more entries there is no sentinel, and submit is also enabled.
                val canSubmit = entities.size > 1;
                requireView().findViewById<TextView>(ViewIds.tv_upload_tip).visibility = if (canSubmit) View.GONE else View.VISIBLE;
                requireView().findViewById<Button>(ViewIds.btn_submit).isEnabled = canSubmit;
            }
        });

        // A login-state signal sends the user through LoginHelper, using the step stored in
        // LocalDataCache.
        observe((presenter as AlbumPresenter?)?.loginState, object : DataCallback<Any?> {
            override fun onChanged(data: Any?) {
                mActivity.dismissLoading();
                LoginHelper.login(LocalDataCache.loginStep, mActivity, this@AlbumAddFragment);
            }
        });

        observe((presenter as AlbumPresenter?)?.errorMessage, object : DataCallback<String> {
            override fun onChanged(message: String?) {
                mActivity.dismissLoading();
                ToastUtils.show(context, message);
            }
        })
    }

    /**
     * The request codes form a chain: 3 is the image picker, 4 is the video picker, which launches
     * the cutter as 12, and 12 is the cutter's output. Every branch ignores a null Intent, such as
     * a cancelled pick.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 3) {//选择图片回调
            if (data != null) {
                val select = data.getParcelableArrayListExtra<Video>("select_result");
                mActivity.showLoading();
                (presenter as AlbumPresenter?)?.handleSelectedImages(select);
            }
        } else
            if (requestCode == 4) {//选择视频回调
                if (data != null) {
                    val select = data.getParcelableArrayListExtra<Video>("select_result");

                    // Only the first picked video is used. The video picker is opened with a count
                    // of 1 in showSelectDialog.
                    if (select != null && !select.isEmpty()) {
                        selectedVideo = select.get(0);
                    }

                    // If no video was ever picked, the cutter still starts, with a null path.
                    val path = selectedVideo?.path;
                    // The video's duration is sent as the duration extra; when no video was chosen
                    // this falls back to 0.
                    val duration = selectedVideo?.duration ?: 0L;

                    startActivityForResult(Intent(context, VideoCutActivity::class.java)
                            .putExtra("video_path", path)
                            .putExtra("video_duration", duration), 12);
                }
            } else
                if (requestCode == 12) {//video cutter回调
                    // The cutter's output path and the picked video's `selected` flag, defaulting
                    // to false, are passed on together.
                    if (data != null) {
                        val path = data.getStringExtra("video_out_path");
                        mActivity.showLoading();
                        (presenter as AlbumPresenter?)?.handleCutVideo(path, selectedVideo?.selected ?: false);
                    }
                }
    }

    /**
     * Builds the adapter, layout, decoration and drag helper only on the first call. Later calls
     * just redraw, because the adapter already holds `entities`.
     */
    private fun refreshPhotoGrid(list: ArrayList<AlbumAddEntity>?) {
        if (adapter == null) {
            adapter = PhotoGridAdapter(context, list, R.layout.recycler_item_album_add_photo);
            val lm = GridLayoutManager(context, 3);
            requireView().findViewById<RecyclerView>(ViewIds.rv_album_add).layoutManager = lm;
            val screenWidth = ScreenUtils.getScreenWidth(context);
            requireView().findViewById<RecyclerView>(ViewIds.rv_album_add).addItemDecoration(ItemOffsetDecoration(screenWidth));
            val callback = DragItemTouchCallback(adapter as DragItemAdapter);
            // The touch helper is attached and handed to the adapter, but dragging starts
            // disabled.
            callback.setDragEnabled(false);
            val itemTouchHelper = ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(requireView().findViewById(ViewIds.rv_album_add));
            adapter?.setItemTouchHelper(itemTouchHelper);
            requireView().findViewById<RecyclerView>(ViewIds.rv_album_add).adapter = adapter;
            adapter?.setOnItemClickListener(object : RecyclerViewListeners.OnItemClickListener {
                override fun onItemClick(itemView: View?, position: Int) {
                    val entity = adapter?.getItem(position) as AlbumAddEntity?;
                    // A tile whose `source_type` is -1 is the add sentinel. Any other tile opens
                    // the preview at its position.
                    if (entity != null && entity.source_type == -1) {
                        if (entities.size == 50) {
                            ToastUtils.show(context, "\u76f8\u518c\u6570\u91cf\u5df2\u8fbe\u9650\u5236");
                            return;
                        }
                        // Camera and storage permissions are both requested before each pick from
                        // the grid. The sheet opens only when every requested permission is
                        // granted.
                        XXPermissions.with(mActivity)
                                .permission(Permission.CAMERA)
                                .permission(Permission.Group.STORAGE)
                                .request(object : OnPermission {
                                    override fun hasPermission(granted: List<String>, isAll: Boolean) {
                                        if (isAll) {
                                            showSelectDialog();
                                        }
                                    }

                                    // Any denial shows a dialog whose positive button opens the
                                    // app's permission settings page.
                                    override fun noPermission(denied: List<String>, quick: Boolean) {
                                        MessageDialog(context)
                                                .builder()
                                                .setTitle("\u6e29\u99a8\u63d0\u793a")
                                                .setMessage(getString(R.string.apply_permission_storage_hint))
                                                .setNegativeButton(getString(R.string.cancel), null)
                                                .setPositiveButton("\u5e26\u6211\u53bb\u8bbe\u7f6e", object : View.OnClickListener {
                                                    override fun onClick(p0: View?) {
                                                        XXPermissions.gotoPermissionSettings(context);
                                                    }
                                                }).show();
                                    }
                                });
                    } else {
                        // The sentinel is stripped before the list is passed to the preview. It is
                        // always last, so `position` still points at the tapped item.
                        if (entities.size <= 15) entities.remove(addEntity);
                        start(AlbumPreviewFragment.newInstance(Bundle()
                                .apply {
                                    this.putInt("album_position", position);
                                    this.putParcelableArrayList("album_list", entities);
                                }));
                        // Lets onSupportVisible restore the sentinel and redraw when this fragment
                        // becomes visible again.
                        pendingRefresh = true;
                    }
                }
            });
        } else {
            adapter?.notifyDataSetChanged();
        }
    }

    // Spreads the three grid columns across the screen width
    class ItemOffsetDecoration(private var screenWidth: Int) : RecyclerView.ItemDecoration() {
        /**
         * Positions items only when their layout width is a fixed positive size. Match-parent and
         * wrap-content widths are negative constants, so those items get no offsets.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            val itemWidth = view.layoutParams.width;

            if (itemWidth > 0) {
                val pos = parent.getChildLayoutPosition(view);
                val leftMax = DimenUtils.dp(40);
                // `h` is half the width left after three items and two outer margins. For example,
                // with screenWidth 1080, itemWidth 250 and leftMax 120, h is (1080 - 990) / 2 =
                // 45.
                val h = (screenWidth - (itemWidth * 3 + leftMax * 2)) / 2
                if (pos % 3 == 0) {
                    outRect.left = leftMax;
                } else if ((pos + 1) % 3 == 0) {
                    // This simplifies to screenWidth / 3 - leftMax - itemWidth. With the numbers
                    // above, that is 360 - 120 - 250 = -10.
                    outRect.left = h - (h - (screenWidth / 3 - leftMax - itemWidth))
                } else {
                    // With the same numbers, the middle column's left offset is 45 - (-10) = 55.
                    outRect.left = h - (screenWidth / 3 - leftMax - itemWidth);
                }

                // Only the first row, positions 0 to 2, gets a top gap. Every item gets the bottom
                // gap.
                if (pos < 3)
                    outRect.top = DimenUtils.dp2px(24);

                outRect.bottom = DimenUtils.dp2px(20);
            }
        }
    }

    private fun showSelectDialog() {
        ActionSheet(context)
                .builder()
                .addSheetItem("\u9009\u62e9\u7167\u7247", "#333333", object : ActionSheet.OnSheetItemClickListener {
                    override fun onClick(which: Int) {
                        // `remain` is the current entry count, including any sentinel. Above 40
                        // the image limit is 50 minus that count, so 45 allows 5; at 40 or fewer
                        // the limit is 9.
                        var remain = entities.size;
                        startAlbum(0, if (remain > 40) 50 - remain else 9, false, true, true);
                    }
                })
                .addSheetItem("\u9009\u62e9\u89c6\u9891", "#333333", object : ActionSheet.OnSheetItemClickListener {
                    override fun onClick(which: Int) {
                        startAlbum(1, 1, false, false, true);
                    }
                })
                .setCancelable(false)
                .show()
    }
}

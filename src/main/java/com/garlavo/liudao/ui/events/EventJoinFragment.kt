/*
 * A fragment for joining a team event: the user builds a horizontal list of photos or a video,
 * types a short description and submits both with the event id. The list starts with a placeholder
 * add tile. Tapping it either opens AlbumSelectFragment, whose pick returns through
 * onFragmentResult, or asks for camera and storage permission and then offers an action sheet.
 * Picked images and trimmed videos go to EventP2PPresenter, and its albums callback appends the
 * uploaded items to selectedItems. The submit button is enabled only while the placeholder is
 * absent from that list.
 */
package com.garlavo.liudao.ui.events

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.R
import com.garlavo.liudao.AppIds.ViewIds
import com.renvafen.utils.UiUtils
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.adapter.UploadAlbumAdapter
import com.garlavo.liudao.base.BasePresenter
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.base.MVVMFragment
import com.garlavo.liudao.model.entity.AlbumAddEntity
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.ui.VideoCutActivity
import com.garlavo.liudao.ui.album.AlbumSelectFragment
import com.renvafen.adapter.recyclerview.RecyclerViewListeners
import com.renvafen.images.selector.bean.Video
import com.renvafen.utils.DimenUtils
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.ActionSheet
import com.renvafen.widget.AppTitleBar
import com.renvafen.widget.MessageDialog

class EventJoinFragment : MVVMFragment() {

    /**
     * The same list is handed to the adapter in setupAlbumList. Every change here is followed by
     * notifyDataSetChanged so the list on screen stays in step.
     */
    private val selectedItems = arrayListOf<AlbumAddEntity>()
    /**
     * Stands for the add tile. The click handler treats any tapped item whose source_type is -1 as
     * a request to add media. contains and remove locate this instance through the entity's
     * equals.
     */
    private var placeholder = AlbumAddEntity(-1)
    private var adapter: UploadAlbumAdapter?=null
    private var eventId: String?=null
    private var publisher: String?=null

    companion object {
        fun newInstance(args: Bundle): EventJoinFragment {
            val register = EventJoinFragment()
            register.arguments = args
            return register
        }

    }

    /**
     * Only the first call builds the adapter, the horizontal layout manager and the spacing
     * decoration. Later calls only refresh the existing adapter, so the albums argument is used
     * only on that first call.
     */
    private fun setupAlbumList(albums: ArrayList<AlbumAddEntity>) {
        if (this.adapter == null) {
            adapter = UploadAlbumAdapter(context, albums,
                    R.layout.recycler_item_discover_up_photo)
            val linearLayoutManager = LinearLayoutManager(context)
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            requireView().findViewById<RecyclerView>(ViewIds.rv_upload_album).layoutManager = linearLayoutManager
            requireView().findViewById<RecyclerView>(ViewIds.rv_upload_album).addItemDecoration(ItemSpacing())
            requireView().findViewById<RecyclerView>(ViewIds.rv_upload_album).adapter = adapter
            adapter?.setOnItemClickListener(object : RecyclerViewListeners.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val albumAddEntity = adapter?.getItem(position)
                    if (albumAddEntity?.source_type == -1) {
                        // This branch opens the album picker with request code 1, which
                        // onFragmentResult handles. Every other value of sex goes through the
                        // permission request instead.
                        if (LocalDataCache.userInfoTable.sex == 2) {
                            val bundle = Bundle()
                            bundle.putInt("album_type", 1)
                            bundle.putInt("select_type", 3)
                            startForResult(AlbumSelectFragment.newInstance(bundle), 1)
                        } else {
                            XXPermissions.with(mActivity)
                                    .permission("android.permission.CAMERA")
                                    .permission(Permission.Group.STORAGE)
                                    .request(object : OnPermission {
                                        override fun hasPermission(granted: MutableList<String>, all: Boolean) {
                                            showPickerDialog()
                                        }

                                        // When permission is refused, a dialog offers a shortcut
                                        // to the app's permission settings. The picker is not
                                        // shown in that case.
                                        override fun noPermission(denied: MutableList<String>, never: Boolean) {
                                            MessageDialog(context).builder()
                                                    .setTitle("温馨提示")
                                                    .setMessage(getString(R.string.apply_permission_camera_hint))
                                                    .setNegativeButton(getString(R.string.cancel), null)
                                                    .setPositiveButton("带我去设置", View.OnClickListener {
                                                        XXPermissions.gotoPermissionSettings(context)
                                                    }).show()
                                        }

                                    })
                        }
                    }
                }
            })
            adapter?.setOnAlbumClickListener(object : UploadAlbumAdapter.OnAlbumClickListener {
                // After the presenter handles the click, the add tile is appended again if it was
                // missing. That disables submit the next time list children attach or detach.
                override fun onAlbumClick(item: AlbumAddEntity) {
                    (presenter as EventP2PPresenter?)?.onAlbumClick(item)
                    if (!selectedItems.contains(placeholder)) {
                        selectedItems.add(placeholder)
                    }
                }
            })
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    private fun showPickerDialog() {
        ActionSheet(context).builder()
                .addSheetItem("选择照片", "#333333", object : ActionSheet.OnSheetItemClickListener {
                    override fun onClick(which: Int) {
                        startAlbum(0, 1, false, true, false)
                    }
                })
                .addSheetItem("选择视频", "#333333", object : ActionSheet.OnSheetItemClickListener {
                    override fun onClick(which: Int) {
                        startAlbum(1, 1, false, false, false)
                    }
                })
                .setCancelable(false)
                .show()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_event_join
    }

    /**
     * Request 3 sends the chosen images to addImages. Request 4 passes the first chosen video to
     * VideoCutActivity under request 12. Request 12 sends the trimmed file path to addVideo.
     * Loading stays visible until one of the presenter callbacks hides it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            3 -> {
                if (data != null) {
                    val images = data.getParcelableArrayListExtra<Video>("select_result")
                    mActivity.showLoading()
                    (presenter as EventP2PPresenter?)?.addImages(images)
                }
            }
            4 -> {
                if (data != null) {
                    val result = data.getParcelableArrayListExtra<Video>("select_result")
                    if (result != null) {
                        // Only result[0] is used, so any extra selections are ignored.
                        if (result.isNotEmpty()) {
                            val video = result[0]
                            val videoPath = video.path
                            val duration = video.duration
                            startActivityForResult(Intent(context, VideoCutActivity::class.java).putExtra("video_path", videoPath).putExtra("video_duration", duration), 12)
                        }
                    }
                }
            }
            12->{
                if (data != null) {
                    val cutPath = data.getStringExtra("video_out_path")
                    mActivity.showLoading()
                    (presenter as EventP2PPresenter?)?.addVideo(cutPath)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // With publisher "Ann" the text is "报名Ann的组队活动：", and the span covers indices 2 to 5,
        // which is exactly "Ann". If publisher is null, Kotlin concatenation inserts "null" and
        // the span shrinks to 2..2, leaving nothing colored.
        val builder = SpannableStringBuilder("报名" + publisher + "的组队活动：")
        val span = CharacterStyle.wrap(ForegroundColorSpan(Color.rgb(58, 90, 138)))
        builder.setSpan(span, 2, (publisher?.length ?: 0) + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        requireView().findViewById<TextView>(ViewIds.tv_event_desc).text = builder

        // The placeholder goes in before the adapter is built, so the list opens showing the add
        // tile and submit starts disabled.
        selectedItems.add(placeholder)
        setupAlbumList(selectedItems)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> {
                if (data != null) {
                    val selected = data.getParcelable<AlbumListEntity>("selected_album")
                    // The single album picked here takes the add tile's place. That is what lets
                    // the submit button become enabled.
                    selectedItems.remove(placeholder)
                    val sourceUrl = selected.source_url ?: ""
                    val thumbUrl = selected.thumb ?: ""
                    // The stored path starts 4 characters after the first "com", skipping "com/",
                    // and ends before "?". A missing marker falls back to the url's start or end.
                    // the thumbnail path is cut from the thumbnail url itself
                    selectedItems.add(AlbumAddEntity(selected.source_type, null,
                            pathOf(sourceUrl), sourceUrl,
                            null, pathOf(thumbUrl),
                            thumbUrl, null, selected.width, selected.height, selected.show_type))
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Example: "xcom/a/b.jpg?w=1" has "com" at 1, so start is 5 and "?" is at 12, giving
     * "a/b.jpg". coerceAtMost keeps start from passing last: for "com?x", start 4 is clamped to 3
     * and the result is "". An empty url also yields "".
     */
    private fun pathOf(url: String): String {
        val comIndex = url.indexOf("com")
        val last = url.indexOf("?").let { if (it < 0) url.length else it }
        val start = if (comIndex < 0) 0 else (comIndex + 4).coerceAtMost(last)
        return url.substring(start, last)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        requireView().findViewById<AppTitleBar>(ViewIds.title_bar).setLeftLayoutClickListener(View.OnClickListener {
            pop()
        })
        // The !! throws if the fragment was created without a Bundle. newInstance always sets one,
        // but getString can still return null for a missing key.
        eventId = arguments!!.getString("event_id")
        publisher = arguments!!.getString("event_publisher")
        RxTextView.textChanges(requireView().findViewById<EditText>(ViewIds.et_join_desc))
                .subscribe {
                    // Only the counter text is updated here, shown as the current length over 20.
                    // Nothing in this code stops input past 20 characters.
                    requireView().findViewById<TextView>(ViewIds.tv_input_count).text = String.format("%1\$s/20", it.length)
                }
        // The enabled state is recalculated only when a child view attaches or detaches. A list
        // change therefore reaches the button only after the RecyclerView lays out its children
        // again.
        RxRecyclerView.childAttachStateChangeEvents(requireView().findViewById<RecyclerView>(ViewIds.rv_upload_album)).subscribe {
            requireView().findViewById<Button>(ViewIds.btn_submit).isEnabled = !selectedItems.contains(placeholder)
        }
        requireView().findViewById<Button>(ViewIds.btn_submit).setOnClickListener(View.OnClickListener {
            // The description is trimmed before sending. eventId and the whole selectedItems list
            // are passed as they stand.
            val desc = requireView().findViewById<EditText>(ViewIds.et_join_desc).text.toString().trim()
            mActivity.showLoading()
            (presenter as EventP2PPresenter?)?.submit(eventId, desc, selectedItems)
        })
    }

    /**
     * Builds the presenter that every cast to EventP2PPresenter in this class relies on.
     * createPresenter returns it.
     */
    fun newPresenter(): EventP2PPresenter {
        return EventP2PPresenter(context)
    }

    override fun createPresenter(): BasePresenter {
        return newPresenter()
    }

    override fun onPresenterReady() {
        super.onPresenterReady()
        // The handler applies list!! after removing the placeholder, so a null list throws before
        // hideLoading runs. Items are appended, so repeated uploads add to the list and never
        // replace it.
        observe((presenter as EventP2PPresenter?)?.albums(), object : DataCallback<List<AlbumAddEntity>> {
            override fun onChanged(list: List<AlbumAddEntity>?) {
                // The placeholder is dropped whenever present before the uploaded items are
                // appended, so the add tile does not stay among them.
                if (selectedItems.contains(placeholder)) {
                    selectedItems.remove(placeholder)
                }
                list!!.forEach {
                    selectedItems.add(it)
                }
                mActivity.hideLoading()
                adapter?.notifyDataSetChanged()
            }
        })
        // On success the loading indicator is closed, a success toast is shown and the fragment
        // pops itself off the stack.
        observe((presenter as EventP2PPresenter?)?.submitSuccess, object : DataCallback<Any> {
            override fun onChanged(data: Any?) {
                mActivity.hideLoading()
                UiUtils.showToast(context, "报名成功")
                pop()
            }
        })
        // Any error message from the presenter just closes loading and is shown as a toast. The
        // list and the input are left as they are.
        observe((presenter as EventP2PPresenter?)?.errorMessage, object : DataCallback<String> {
            override fun onChanged(data: String?) {
                mActivity.hideLoading()
                UiUtils.showToast(context, data)
            }
        })
    }

    /**
     * Items whose layout width is not positive, such as match_parent or wrap_content, get no
     * offsets at all. The others get a top gap of 20dp. Positions 0, 3, 6 and so on get 1.5 times
     * that as left margin: if dp2px(20) is 40px, they get 60px and the rest get 40px.
     */
    class ItemSpacing internal constructor() : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            if (view.layoutParams.width > 0) {
                val index = parent.getChildLayoutPosition(view)
                val spacing = DimenUtils.dp2px(20)
                outRect.top = spacing
                if (index % 3 == 0) {
                    outRect.left = (spacing * 1.5f).toInt()
                } else {
                    outRect.left = spacing
                }
            }
        }

    }
}

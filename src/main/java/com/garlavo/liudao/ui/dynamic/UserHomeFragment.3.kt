/*
 * Builds a user's home page from several data sets: three flow layouts for impressions, labels and
 * active cities, and a three-column album grid whose footer button appends the remaining album
 * items. Each show method builds its adapter and binds it to the view on its first call. Later
 * calls ignore their argument and only request a refresh. Tapping an album item records the
 * on-screen bounds of every grid cell and passes them to the album viewer, along with the shared
 * albumList and a profile line. Contact and location reports go through the presenter cast to
 * UserHomePresenter.
 */
package com.garlavo.liudao.ui.dynamic

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.ViewUtils
import com.garlavo.liudao.adapter.ActiveCityAdapter
import com.garlavo.liudao.adapter.AlbumAdapter2
import com.garlavo.liudao.adapter.AlbumAdapter3
import com.garlavo.liudao.adapter.EventAdapter2
import com.garlavo.liudao.base.MVVMFragment
import com.garlavo.liudao.model.entity.ActiveCityEntity
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.AppConfigEntity
import com.garlavo.liudao.model.ImpressionEntity
import com.garlavo.liudao.model.entity.UserHomeEntity
import com.garlavo.liudao.model.entity.UserLabelEntity
import com.garlavo.liudao.ui.album.AlbumListFragment
import com.garlavo.liudao.ui.album.AlbumViewFragment
import com.garlavo.liudao.widget.AutoFlowLayout
import com.garlavo.liudao.widget.ContactDialog
import com.renvafen.adapter.recyclerview.RecyclerViewListeners
import com.renvafen.adapter.recyclerview.holder.ViewHolder
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.adapter.recyclerview.wrapper.FooterAdapter
import com.renvafen.fragmentation.anim.DefaultNoAnimator
import com.renvafen.utils.InflateUtils
import com.renvafen.utils.ScreenUtils

class UserHomeFragment : MVVMFragment(), View.OnClickListener {
    private var albumAdapter: AlbumAdapter3? = null
    private var albumAdapter2: AlbumAdapter2? = null
    private var albumFooterAdapter: FooterAdapter? = null
    private var activeCityAdapter: ActiveCityAdapter? = null
    private var eventAdapter: EventAdapter2? = null
    private val appConfig: AppConfigEntity? by lazy { LiuDaoApplication.instance?.appConfig }
    private var userHome: UserHomeEntity? = null
    /**
     * Every item in this list gets its bounds set, and the whole list is sent to the viewer; the
     * footer button also appends extra album items to it.
     */
    private val albumList = ArrayList<AlbumListEntity>()
    private var listPosition = 0
    private var albumCount = 0
    private var userId: String? = null
    private var pageState = 0

    companion object {
        /**
         * Arguments are set before the fragment is attached, so the Bundle is available to the
         * fragment later through arguments.
         */
        fun newInstance(args: Bundle): UserHomeFragment {
            val fragment = UserHomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The first call wraps impressionList in AlbumAdapter3 and binds it to fl_user_impression.
     * Later calls ignore impressionList and only call notifyDataChanged, so any change has to
     * happen in the list that was passed first.
     */
    private fun showImpressions(impressionList: ArrayList<ImpressionEntity>?) {
        if (albumAdapter == null) {
            albumAdapter = AlbumAdapter3(context, impressionList, R.layout.list_item_user_impression)
            requireView().findViewById<AutoFlowLayout<ImpressionEntity>>(ViewIds.fl_user_impression)
                    .setAdapter(albumAdapter)
        } else {
            requireView().findViewById<AutoFlowLayout<ImpressionEntity>>(ViewIds.fl_user_impression)
                    .notifyDataChanged()
        }
    }

    /**
     * Follows the same first-call and refresh pattern as showImpressions, using fl_user_label.
     */
    private fun showUserLabels(labels: ArrayList<UserLabelEntity>) {
        if (eventAdapter == null) {
            eventAdapter = EventAdapter2(context, labels, R.layout.list_item_user_label)
            requireView().findViewById<AutoFlowLayout<UserLabelEntity>>(ViewIds.fl_user_label)
                    .setAdapter(eventAdapter)
        } else {
            requireView().findViewById<AutoFlowLayout<UserLabelEntity>>(ViewIds.fl_user_label)
                    .notifyDataChanged()
        }
    }

    /**
     * Follows the same first-call and refresh pattern, using fl_active_city.
     */
    private fun showActiveCities(list: ArrayList<ActiveCityEntity>) {
        if (activeCityAdapter == null) {
            activeCityAdapter = ActiveCityAdapter(context, list, R.layout.list_item_active_city)
            requireView().findViewById<AutoFlowLayout<ActiveCityEntity>>(ViewIds.fl_active_city)
                    .setAdapter(activeCityAdapter)
        } else {
            requireView().findViewById<AutoFlowLayout<ActiveCityEntity>>(ViewIds.fl_active_city)
                    .notifyDataChanged()
        }
    }

    /**
     * Adapters are nested here: AlbumAdapter2 sits inside EmptyStateAdapter, which shows an empty
     * layout, and that sits inside FooterAdapter, which adds the "more" button. The RecyclerView
     * holds only the outermost adapter, so refreshes go through albumFooterAdapter.
     */
    private fun showAlbumList(list: ArrayList<AlbumListEntity>) {
        if (albumAdapter2 == null) {
            albumAdapter2 = AlbumAdapter2(context, list, R.layout.recycler_item_home_album)
            val gridLayoutManager = GridLayoutManager(context, 3)
            requireView().findViewById<RecyclerView>(ViewIds.rv_album_list).layoutManager = gridLayoutManager
            // The decoration is added only in the first-call branch. Decorations stack on a
            // RecyclerView, so adding it again would add the spacing again.
            val space = ScreenUtils.getSpace(context)
            requireView().findViewById<RecyclerView>(ViewIds.rv_album_list).addItemDecoration(AlbumItemDecoration(space))
            requireView().findViewById<RecyclerView>(ViewIds.rv_album_list).isNestedScrollingEnabled = false
            val adapter = EmptyStateAdapter(context, albumAdapter2!! as RecyclerView.Adapter<ViewHolder?>)
            adapter.setEmptyLayout(R.layout.layout_home_album_empty)
            albumFooterAdapter = object : FooterAdapter(context, adapter as RecyclerView.Adapter<*>) {
                override fun onBindFooter(footerView: View) {
                    super.onBindFooter(footerView)
                    val button: Button = footerView.findViewById(R.id.btn_album_more)
                    // A tag of 8 means the button has already been clicked, so later binds skip
                    // setting it up again.
                    if (button.tag != 8) {
                        // The count adds photo_num and video_num of album_1, with a missing value
                        // counting as 0. For example, 12 photos and 3 videos give 15, which is
                        // more than 9, so the button is shown with the number 6.
                        val mask = ((userHome?.album?.album_1?.photo_num ?: 0)
                                + (userHome?.album?.album_1?.video_num ?: 0))
                        ViewUtils.setVisible(button, mask > 9)
                        button.text = String.format("显示剩余 %1\$s+", mask - 9)
                        // The "addClick" tag makes sure the listener is attached only once, even
                        // though the footer is bound many times.
                        if (button.tag != "addClick") {
                            button.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    v.tag = 8
                                    val content: ArrayList<AlbumListEntity>? = userHome?.album?.album_1?.content
                                    if (content != null && content.isNotEmpty()) {
                                        // Items from index 9 to the end are appended. For example,
                                        // content of size 15 adds indices 9 to 14, which is six
                                        // items.
                                        albumList.addAll(content.subList(9, content.size))
                                    }
                                    // albumAdapter2 already exists at this point, so this call
                                    // only runs notifyDataSetChanged on the footer adapter.
                                    showAlbumList(albumList)
                                    v.visibility = View.GONE
                                }
                            })
                            button.tag = "addClick"
                        }
                    }
                }
            }
            albumFooterAdapter?.setFooterView(InflateUtils.inflate(context, R.layout.footer_home_album_more))
            requireView().findViewById<RecyclerView>(ViewIds.rv_album_list).adapter = albumFooterAdapter
            // The position given here is used as an index into albumList in openAlbumViewer.
            albumAdapter2?.setOnItemClickListener(object : RecyclerViewListeners.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    openAlbumViewer(position)
                }
            })
        } else {
            albumFooterAdapter?.notifyDataSetChanged()
        }
    }

    private fun openAlbumViewer(position: Int) {
        val user = userHome?.user
        // Kotlin string templates write a null field as the text "null". Height and cup_size are
        // joined with no separator between them.
        val profileString = "${user?.city} · ${user?.year} · ${user?.job_name} · ${user?.height}${user?.cup_size}  · ${user?.weight}kg"
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.rv_album_list)
        var layoutManager: RecyclerView.LayoutManager? = recyclerView.layoutManager
        // This treats list index i as adapter position i. findViewByPosition returns null for
        // cells that are not laid out, and those items keep an empty Rect.
        for (i in albumList.indices) {
            val albumListEntity: AlbumListEntity = albumList[i]
            val r = Rect()
            val view = layoutManager!!.findViewByPosition(i)
            view?.getGlobalVisibleRect(r) // 获取每个条目的位置与大小
            albumListEntity.setBounds(r)
        }
        // The animator is changed before start, so the move to the viewer uses DefaultNoAnimator.
        fragmentAnimator = DefaultNoAnimator()
        val bundle = Bundle()
        // Type 1, the tapped position, the list with its bounds and the profile line are all
        // passed to AlbumViewFragment.newInstance.
        bundle.putInt("album_type", 1)
        bundle.putInt("album_position", position)
        bundle.putParcelableArrayList("album_list", albumList)
        bundle.putString("user_profile", profileString)
        start(AlbumViewFragment.newInstance(bundle))
    }

    /**
     * The dialog shows the WeChat and QQ values and cannot be dismissed by cancelling.
     * reportContact runs as soon as the dialog is shown. If the presenter is null, the report is
     * skipped.
     */
    private fun showContactDialog() {
        ContactDialog(context).setup()
                .setWechat(userHome?.user?.wechat)
                .setQq(userHome?.user?.qq_sn)
                .setCancelable(false)
                .show()
        (presenter as UserHomePresenter?)?.reportContact(userId)
    }

    /**
     * Opens the album list for this userId, using the album type the caller passes in.
     */
    private fun openAlbumList(type: Int) {
        val bundle = Bundle()
        bundle.putString("user_id", userId)
        bundle.putInt("album_type", type)
        start(AlbumListFragment.newInstance(bundle))
    }

    /**
     * The coordinates are the last values stored on the application, and either one may be null if
     * the instance is missing.
     */
    private fun reportLocation() {
        val latitude = LiuDaoApplication.instance?.lastLatitude
        val longitude = LiuDaoApplication.instance?.lastLongitude
        (presenter as UserHomePresenter?)?.reportLocation(userId, latitude, longitude)
    }
}

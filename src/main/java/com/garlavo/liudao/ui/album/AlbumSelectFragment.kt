/*
 * A router-reachable fragment that shows album items in a three-column grid and lets the user pick
 * at most one, which it returns to the caller as a Parcelable result. initData asks the view model
 * for a page keyed by albumType and selectType. The pageResult observer refills albumList in place
 * and hands it to setupAdapter, which builds the adapter once and afterwards only notifies. Item
 * clicks flip a status flag and track selectedAlbum. The title bar's right action submits that
 * item, confirming first when a non-public item is chosen as a cover. The nested Route and Param
 * classes register the path and copy router arguments into albumType and selectType.
 */
package com.garlavo.liudao.ui.album

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView
import com.garlavo.liudao.R
import com.garlavo.liudao.addAllIfNotEmpty
import com.garlavo.liudao.adapter.AlbumListAdapter7
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.CustomActionDialog
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.router.Router
import com.renvafen.router.annotation.BindParam
import com.renvafen.router.annotation.RouteDestination
import com.renvafen.router.model.RouteType
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UiUtils

import kotlinx.android.synthetic.main.fragment_album_select.*
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.ParamBinder

@RouteDestination("liudao://album/select", RouteType.FRAGMENT)
class AlbumSelectFragment : LifecycleFragment<AlbumViewModel>() {

  private var adapter: AlbumListAdapter7? = null
  private var emptyAdapter: EmptyViewAdapter? = null

  /**
   * The single chosen item, or null when nothing is chosen; while it is set, its status is 1.
   */
  private var selectedAlbum: AlbumListEntity? = null

  @JvmField
  @BindParam(name = "album_type")
  var albumType: Int = 1

  @JvmField
  @BindParam(name = "select_type")
  var selectType = 1

  /**
   * The same instance is passed to setupAdapter on every page result, and the observer clears and
   * refills it rather than replacing it.
   */
  private val albumList = arrayListOf<AlbumListEntity>()


  override fun getLayoutId(): Int = R.layout.fragment_album_select

  // 选择完成
  private fun submitSelection() {
    // Callers reach this only after checking that selectedAlbum is non-null, so the result always
    // carries an item under "selected_album".
    val bundle = Bundle()
    bundle.putParcelable("selected_album", selectedAlbum)

    setResult(Activity.RESULT_OK, bundle)

    finish()

  }

  private fun setupAdapter(list: ArrayList<AlbumListEntity>) {
    // Only the first call creates the adapter, layout manager, decoration and empty wrapper, so
    // the spacing decoration is added once; later pages only trigger a refresh.
    if (adapter == null) {
      adapter = AlbumListAdapter7(context, list, R.layout.recycler_item_album_select)
      rv_album_list.layoutManager = GridLayoutManager(context, 3)

      // 设置间距
      val screenWidth = ScreenUtils.getScreenWidth(context)
      rv_album_list.addItemDecoration(GridSpacingDecoration(screenWidth))

      // Wraps the item adapter so that an empty list shows the empty layout with a custom title
      // instead of a blank grid.
      emptyAdapter = object : EmptyViewAdapter(context, adapter) {
        override fun onBindEmptyView(emptyView: View) {
          super.onBindEmptyView(emptyView)
          val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
          tvEmptyTitle.text = "暂无图片/视频~"
        }
      }
      emptyAdapter?.setEmptyLayout(R.layout.view_loading_data_empty)
      rv_album_list.adapter = emptyAdapter

      adapter?.onItemClickListener = object : BaseRecyclerAdapter.OnItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
          val data = adapter?.getItem(position) as AlbumListEntity?

          selectedAlbum?.status = 0
          // 每次点击都要把之前选中的album取消选中，否则会有多选
          data?.status = if (selectedAlbum?.album_id == data?.album_id) 0 else 1
          emptyAdapter?.notifyDataSetChanged()

          // For example, clicking A with nothing selected sets A to 1 and selects A. Clicking A
          // again resets it to 0 and clears the selection. Clicking B while A is selected sets A
          // to 0 and B to 1, and selects B.
          selectedAlbum = if (data?.status == 1) data else null
        }
      }

    } else {
      emptyAdapter?.notifyDataSetChanged()
    }

  }


  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun initData(savedInstanceState: Bundle?) {
    super.initData(savedInstanceState)

    // The tip line is visible only for select types 2 and 3; every other type hides it and gets
    // empty text.
    tv_select_tip.setVisible(selectType in 2..3)
    tv_select_tip.text = when (selectType) {
      2 -> "选取一个照片(或视频)设为红包照片"
      3 -> "若选用阅后即焚 / 红包付费的内容报名，组队发起人可以在组队页面中免费重复查看这一内容。"
      else -> ""
    }

    viewModel.loadAlbumPage(albumType, selectType)
  }

  @SuppressLint("CheckResult")
  override fun initView(savedInstanceState: Bundle?) {
    // 初始化设置
    setStatusBarColor(R.color.title_bar_color)
    title_bar.setLeftLayoutClickListener {
      finish()
    }
    // Injection happens before the title switch below, which reads selectType.
    Router.getInstance().inject(this)
    title_bar.setTitle(when (selectType) {
      1 -> "选取封面"
      2 -> "设置红包照片"
      3 -> "选择照片/视频"
      else -> "选择相册"
    })
    title_bar.setRightTitleClickListener {
      // A tap with nothing selected does nothing.
      if (selectedAlbum != null) {
        // Cover mode with an item whose show_type is not 1 needs confirmation, and the message
        // names a video when source_type is 2 and a photo otherwise.
        if (selectType == 1 && selectedAlbum?.show_type != 1) {
          // 设为封面后素材会变为公开，先给出提示
          CustomActionDialog(context)
              .builder()
              .setMessage(StringBuilder("设为封面后")
                  .append(if (selectedAlbum?.source_type == 2) "视频" else "照片")
                  .append("将变为公开")
                  .toString())
              .setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                submitSelection()
              })
              .setCanceledOnTouchOutside(true)
              .show()
        } else {
          // 选择完成
          submitSelection()
        }
      }
    }

    // On every child attach or detach, the right title is recoloured, using the dark colour while
    // nothing is selected.
    RxRecyclerView.childAttachStateChangeEvents(rv_album_list)
        .subscribe {
          title_bar.setRightTitleColor(if (selectedAlbum == null) R.color.text_dark_color else R.color.title_text_color)
        }
  }

  override fun initObserver() {
    viewModel.pageResult?.observe(this, Observer {
      albumList.clear()
      albumList.addAllIfNotEmpty(it?.list)

      setupAdapter(albumList)
    })

    viewModel.messageLiveData.observe(this, Observer {
      UiUtils.showToast(context, it)
    })
  }


  class GridSpacingDecoration(val screenWidth: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView
                                , state: RecyclerView.State) {
      // Only items with a fixed positive width get offsets, so MATCH_PARENT and WRAP_CONTENT items
      // keep none.
      val width = view.layoutParams.width
      if (width > 0) {

        val position = parent.getChildLayoutPosition(view)
        val space = ScreenAdapter.adaptWidth(30) // 每个item间隔
        // With screenWidth 1080, width 300 and space 30, availableWidth is 1080 - 960 = 120 and
        // leftSpace is 60. The slack term 360 - 30 - 300 is 30, so the first, middle and last
        // columns all get a left offset of 30.
        val availableWidth = screenWidth - (3 * width + space * 2)
        val leftSpace = availableWidth / 2
        // 第一列
        if (position % 3 == 0) {
          outRect.left = space
        } else if ((position + 1) % 3 == 0) {
          // 最后一列
          outRect.left = leftSpace - (leftSpace - (screenWidth / 3 - space - width))
        } else {
          outRect.left = leftSpace - (screenWidth / 3 - space - width)
        }

        // 第一行添加一个头部space
        if (position < 3) {
          // Items in the first row get extra top spacing.
          outRect.top = ScreenAdapter.adaptHeight(26)
        }

        // Every sized item gets the same bottom gap, which separates the rows.
        outRect.bottom = ScreenAdapter.adaptHeight(18)
      }
    }
  }

  class Route : RouteRegister {
    override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
      val meta = RouteMeta.of(RouteType.FRAGMENT, AlbumSelectFragment::class.java, "liudao://album/select")
      // The metadata is keyed by its own path, so a later registration with the same path
      // overwrites this one.
      routeMap[meta.path] = meta
    }
  }

  // Copies the router arguments into the annotated fields.
  class Param : ParamBinder {
    override fun bindParam(target: Any) {
      val fragment = target as AlbumSelectFragment
      // The fragment must have an arguments bundle, or this line throws.
      val arguments = fragment.arguments!!
      // A missing key keeps the field's current value, which starts at 1.
      fragment.albumType = arguments.getInt("album_type", fragment.albumType)
      fragment.selectType = arguments.getInt("select_type", fragment.selectType)
    }
  }
}

/*
 * Shows car brands in a list grouped under sticky letter headers with a sidebar index, and lets
 * the user pick a brand to start car certification. initData asks the view model to load brands,
 * and initView observes the view model's brand and error LiveData. Each brand update refills the
 * shared brands list and calls bindBrands. On its first call, bindBrands builds the adapter,
 * header decoration, sidebar link and click handling; later calls only refresh the adapter.
 * Tapping a brand opens a dialog whose two buttons route to different certification screens with
 * that brand.
 */
package com.garlavo.liudao.ui.auth

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.addAllIfNotEmpty
import com.garlavo.liudao.adapter.CarBrandAdapter
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.model.entity.CarBrandEntity
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.widget.CustomActionDialog
import com.garlavo.liudao.widget.RecyclerViewSidebar
import com.garlavo.liudao.widget.StickyHeaderDecoration
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.router.RouteRegistry
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AppTitleBar

class CarBrandFragment : LifecycleFragment<AuthViewModel>() {

    private var adapter: CarBrandAdapter? = null
    /**
     * The adapter and the header decoration both hold this same list instance, so it is changed in
     * place rather than reassigned; a new list would leave them reading stale data.
     */
    private val brands: ArrayList<CarBrandEntity> = ArrayList()
    override fun getLayoutId(): Int {
        return R.layout.fragment_car_brand
    }

    override fun initTitleBar(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        requireView().findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Only starts the load; the results arrive through the carBrands observer registered in
        // initView.
        viewModel.loadCarBrands()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 及时释放资源
        if (requireView().findViewById<RecyclerView>(R.id.rv_car_brand).itemDecorationCount >= 1) {
            // The sticky header decoration is the only decoration this fragment adds, so it is
            // looked for at index 0.
            val decoration = requireView().findViewById<RecyclerView>(R.id.rv_car_brand).getItemDecorationAt(0)
            if (decoration is StickyHeaderDecoration) {
                (decoration as StickyHeaderDecoration).reset()
            }
        }
    }

    override fun initView() {
        (viewModel as AuthViewModel).carBrands?.observe(this, object : Observer<List<CarBrandEntity>> {
            override fun onChanged(t: List<CarBrandEntity>?) {
                val list = t
                // Clearing first means earlier brands are dropped even when the new update adds
                // nothing.
                brands.clear()
                brands.addAllIfNotEmpty(list)
                bindBrands(brands)
            }
        })
        (viewModel as AuthViewModel).errorMessage.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                // Each error message posted by the view model is shown as a toast.
                UiUtils.showToast(hostContext, t)
            }
        })
    }

    private fun bindBrands(brands: ArrayList<CarBrandEntity>) {
        // A null adapter marks the first binding, so the decoration, sidebar link and click
        // listener are set up once and never added twice.
        if (adapter == null) {
            adapter = CarBrandAdapter(hostContext, brands, R.layout.recycler_item_car_brand)
            requireView().findViewById<RecyclerView>(R.id.rv_car_brand).layoutManager = LinearLayoutManager(hostContext)
            var decoration = object : StickyHeaderDecoration() {
                override fun getHeaderTitle(position: Int): String? {
                    // The header is the upper-cased first letter of the brand's spell, so a spell
                    // of "baoma" gives "B"; out-of-range positions or a null spell give no header.
                    return if (position < 0 || position >= brands.size) {
                        null
                    } else brands[position].spell?.substring(0, 1)?.toUpperCase()
                }

                override fun onCurrentHeaderChanged(currentTitle: String?) {
                    super.onCurrentHeaderChanged(currentTitle)
                    // The fragment's view is read as nullable, so nothing happens when there is no
                    // view; otherwise the sidebar marks the section whose header is now current.
                    this@CarBrandFragment.view?.findViewById<RecyclerViewSidebar>(R.id.rv_sidebar)?.setSectionHeader(currentTitle)
                }
            }
            decoration.run {
                setHeaderHeight(ScreenAdapter.adaptHeight(60))
                setBackgroundColor(resources.getColor(R.color.common_bg_dark))
                setTextSize(ScreenAdapter.scaleSize(26))
                setTextColor(resources.getColor(R.color.dark))
                setTextPaddingLeft(ScreenAdapter.adaptWidth(30))
            }
            requireView().findViewById<RecyclerView>(R.id.rv_car_brand).addItemDecoration(decoration)
            // Links the sidebar to the list so the two stay in step.
            requireView().findViewById<RecyclerViewSidebar>(R.id.rv_sidebar).setRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_car_brand))
            requireView().findViewById<RecyclerView>(R.id.rv_car_brand).adapter = adapter
            adapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // The tapped brand is read once, and both dialog buttons send this same value,
                    // which can be null.
                    val selected = adapter?.getItem(position)
                    var titleView = UiUtils.inflateView(hostContext, R.layout.layout_dialog_car_auth_title)
                    // The brand name is placed after the fixed label; a null brand is formatted as
                    // the text "null".
                    titleView.findViewById<TextView>(R.id.tv_brand_name).text = "已选择:%1\$s".format(selected?.brand_name)
                    UiUtils.loadImageWithPlaceholder(hostContext, titleView.findViewById<ImageView>(R.id.iv_brand_logo), selected?.icon, R.drawable.list_item_place_photo)
                    // Both buttons build a bundle request carrying the brand under "car_brand",
                    // with a FragmentRouter on this fragment as the callback. They differ only in
                    // the target path.
                    CustomActionDialog(hostContext).builder().addContentView(titleView, 0).setPositiveButton("认证品牌(方向盘照片认证)", object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            Router.getInstance()
                                    .buildBundleRequest("liudao://car/proof")
                                    .put("car_brand", selected)
                                    .callback(FragmentRouter(this@CarBrandFragment))
                                    .navigate()
                        }
                    }).setNegativeButton("认证具体车型(需传行驶证)", object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            Router.getInstance()
                                    .buildBundleRequest("liudao://car/model")
                                    .put("car_brand", selected)
                                    .callback(FragmentRouter(this@CarBrandFragment))
                                    .navigate()
                        }
                    })
                            .setCanceledOnTouchOutside(true)
                            .show()
                }
            })
        } else {
            // Later updates reuse the adapter; it already holds the refilled brands list, so
            // notifying it is enough to redraw.
            adapter?.notifyDataSetChanged()
        }
    }

    class Route : RouteRegistry {
        override fun registerRoute(repository: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.of(RouteType.FRAGMENT, CarBrandFragment::class.java, "liudao://car/brand")
            repository.put(meta.path, meta)
        }

    }

}

/*
 * Hosts a post list for one user inside the fl_content container. Without a user_id it lists the
 * viewer's own posts (dynamic_type 3). With a user_id it lists that user's posts (type 4) and
 * titles the page with the pronoun for user_sex plus "的冒泡". The router fills both fields from
 * arguments through Param.
 */
package com.garlavo.liudao.ui.dynamic

import android.os.Bundle
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.DynamicPagerAdapter
import com.garlavo.liudao.genderPronoun
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.Router
import com.renvafen.router.annotation.ParamField
import com.renvafen.router.annotation.Route
import kotlinx.android.synthetic.main.fragment_my_dynamic.*
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.router.ParamBinder

@Route(path = "liudao://mine/dynamic")
class MyDynamicFragment : BaseFragment(), DynamicPagerAdapter.TabController {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * These tab-controller callbacks do nothing here, because the page has no tabs.
     */
    override fun setScrollable(scrollable: Boolean) {

    }

    override fun setTabListener(presenter: DynamicPagerAdapter.OnTabSelectedListener) {
    }

    @JvmField
    @ParamField(key = "user_id")
    var userId: String? = null

    @JvmField
    @ParamField(key = "user_sex")
    var userSex: Int = 0

    /**
     * The list type depends on userId: null or empty selects 3, anything else selects 4. userId is
     * passed along either way.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        val args = Bundle().apply {
            putInt("dynamic_type", if (userId.isNullOrEmpty()) 3 else 4)
            putString("user_id", userId)
        }
        loadRootFragment(R.id.fl_content, DynamicListFragment.newInstance(args))
    }

    override fun initViews(savedInstanceState: Bundle?) {

        setTitleBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener {
            pop()
        })

        Router.getInstance().inject(this)

        // The title changes only when showing another user's posts; otherwise the layout's title
        // stays.
        if (userId.isNullOrEmpty().not()) {
            val sex = genderPronoun(userSex)
            title_bar.setTitle("${sex}的冒泡")
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_dynamic
    }

    class Route : RouteRegister {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.of(RouteType.FRAGMENT, MyDynamicFragment::class.java, "liudao://mine/dynamic")
            routeMap[meta.path] = meta
        }
    }

    // Copies the router arguments into the annotated fields.
    class Param : ParamBinder {
        /**
         * A missing "user_sex" reads as 0, and a missing "user_id" leaves userId null, which
         * selects the own-posts list.
         */
        override fun bindParam(target: Any) {
            val fragment = target as MyDynamicFragment
            val arguments = fragment.arguments!!
            fragment.userId = arguments.getString("user_id")
            fragment.userSex = arguments.getInt("user_sex")
        }
    }
}

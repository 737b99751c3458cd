/*
 * Shows the one-on-one team settings screen: a gift amount row and two toggle rows for invite
 * acceptance and photos. On init the view model loads the settings, and the observer fills the
 * rows from the loaded entity. Each click writes a single field back through
 * saveOneOnOneTeamSetting, with null passed for the other two. Views are looked up once, cached by
 * id, and the cache is cleared when the view is destroyed. A nested route class registers the
 * fragment under its path.
 */
package com.garlavo.liudao.ui.setting

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.model.entity.TeamSettingEntity
import com.garlavo.liudao.widget.GiftAmountDialog
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AppTitleBar

class TeamP2PSettingFragment : LifecycleFragment<SettingViewModel>(), View.OnClickListener {

    override fun getLayoutId() = R.layout.fragment_team_p2p_setting

    override fun initView(savedInstanceState: Bundle?) {
        // 设置状态栏颜色
        setStatusBarColor(R.color.title_bar_color)

        cachedView<AppTitleBar>(ViewIds.id.title_bar)?.setLeftLayoutClickListener(View.OnClickListener {
            goBack()
        })

        cachedView<FrameLayout>(ViewIds.id.fl_team_gift)?.setOnClickListener(this)
        cachedView<FrameLayout>(ViewIds.id.fl_team_invite)?.setOnClickListener(this)
        cachedView<FrameLayout>(ViewIds.id.fl_team_photo)?.setOnClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        viewModel.loadTeamSetting()
    }

    override fun initView() {
        viewModel.teamSettingData?.observe(this, Observer<TeamSettingEntity> {
            cachedView<TextView>(ViewIds.id.tv_gift_amount)?.text = "${it?.gift_limit}朵玫瑰"
            // A toggle is selected only when an entity is present and its flag equals 1, so a null
            // entity clears both toggles.
            cachedView<FrameLayout>(ViewIds.id.fl_team_invite)?.isSelected = it != null && it.p2p_accept == 1
            cachedView<FrameLayout>(ViewIds.id.fl_team_photo)?.isSelected = it != null && it.p2p_photo == 1
        })

        viewModel.messageLiveData.observe(this, Observer<String> {
            UiUtils.showToast(context, it)
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fl_team_gift -> {
                // The current value is read on every click and may be null. In that case the
                // dialog's fields receive nulls, and the amount falls back to 3.
                viewModel.teamSettingData?.value.let { data ->
                    GiftAmountDialog(context).build()
                            .setTitle(data?.tittle)
                            .setHint(data?.hint)
                            .setPositiveText(data?.button_name)
                            .setLabels(data?.tags)
                            .setAmount(data?.gift_limit ?: 3)
                            .setListener(object : GiftAmountDialog.GiftAmountListener {
                                override fun onAmountSelected(amount: Int) {
                                    viewModel.saveOneOnOneTeamSetting(amount, null, null)
                                    cachedView<TextView>(ViewIds.id.tv_gift_amount)?.text = "${amount}朵玫瑰"
                                    // Writing the amount into the held entity means the next
                                    // dialog opens at the new amount, without waiting for a
                                    // reload.
                                    data?.gift_limit = amount
                                }
                            })
                            .setCanceledOnTouchOutside(false)
                            .show()
                }
            }

            R.id.fl_team_invite -> {
                // Flips the row's selected state first, treating a missing view as unselected. The
                // next line sends 1 or 0 based on the new state, so a selected row sends 0.
                cachedView<FrameLayout>(ViewIds.id.fl_team_invite)?.isSelected = !((cachedView<FrameLayout>(ViewIds.id.fl_team_invite)?.isSelected) ?: false)
                viewModel.saveOneOnOneTeamSetting(null, if ((cachedView<FrameLayout>(ViewIds.id.fl_team_invite)?.isSelected) == true) 1 else 0, null)
            }

            R.id.fl_team_photo -> {
                cachedView<FrameLayout>(ViewIds.id.fl_team_photo)?.isSelected = !((cachedView<FrameLayout>(ViewIds.id.fl_team_photo)?.isSelected) ?: false)
                viewModel.saveOneOnOneTeamSetting(null, null, if ((cachedView<FrameLayout>(ViewIds.id.fl_team_photo)?.isSelected) == true) 1 else 0)
            }

            else -> {
                // do nothing
            }
        }
    }

    class Route: RouteRegister {
        override fun registerRoute(pathMetaMap: MutableMap<String, RouteMeta>) {
            val routeMeta = RouteMeta.build(RouteType.FRAGMENT, TeamP2PSettingFragment::class.java, "liudao://setting/team/p2p")
            // Entries are keyed by path, so registering a second route with the same path replaces
            // the first.
            pathMetaMap[routeMeta.path] = routeMeta
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the cached views here keeps a recreated view hierarchy from being served
        // references into the destroyed one.
        clearCachedViews()
    }

    /**
     * Created lazily on first lookup. It can hold null for ids that were not found.
     */
    private var viewCache: HashMap<Int, View?>? = null

    protected fun <T: View?> cachedView(id: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        // A miss, a stored null or a view of another type all yield null here, which triggers a
        // fresh findViewById on the current root.
        var v = viewCache?.get(id) as? T
        if (v == null) {
            // no root view yet: return nothing and cache nothing
            val rootView = view ?: return null
            v = rootView.findViewById<View>(id) as? T
            viewCache?.set(id, v)
        }

        return v
    }

    private fun clearCachedViews() {
        viewCache?.clear()
    }
}

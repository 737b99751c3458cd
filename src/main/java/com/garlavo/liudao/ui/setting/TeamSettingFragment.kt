/*
 * Shows and edits four team recommendation switches: a main switch and three sub-options that can
 * be used only while the main switch is selected. After initData calls loadTeamSetting,
 * teamSettingData fills in the switch states, and each messageLiveData value is shown as a toast.
 * Each click flips the row's selected state at once and saves only that field, passing null for
 * the other three. The screen therefore shows the tap before the server answers. The nested Route
 * class registers the fragment under its router path.
 */
package com.garlavo.liudao.ui.setting

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.model.entity.TeamSettingEntity
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_team_setting.*

class TeamSettingFragment : LifecycleFragment<SettingViewModel>(), View.OnClickListener {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int = R.layout.fragment_team_setting

    // Sets the title bar's back action and makes this fragment the click handler for all four
    // rows, which onClick tells apart by view id.
    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                goBack()
            }
        })
        fl_team_recommend.setOnClickListener(this)
        fl_follow_only.setOnClickListener(this)
        fl_self_area.setOnClickListener(this)
        fl_often_area.setOnClickListener(this)
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        viewModel.loadTeamSetting()
    }

    // This overload, separate from initView(Bundle?), registers the LiveData observers with the
    // fragment as lifecycle owner.
    override fun initView() {
        // teamSettingData is nullable. When it is null, no observer is registered and the rows
        // keep their layout defaults.
        viewModel.teamSettingData?.observe(this, object : Observer<TeamSettingEntity> {
            override fun onChanged(entity: TeamSettingEntity?) {
                if (entity == null) {
                    return
                }
                // The sub-options are only editable while team recommendation is on
                val isOpen = entity.main_switch == 1
                fl_team_recommend.isSelected = isOpen
                fl_follow_only.isEnabled = isOpen
                fl_follow_only.isSelected = entity.focus_only == 1
                // Each row's first child is enabled or disabled together with its row. For
                // example, main_switch 0 disables all three rows and their first children, while
                // their selected states still follow focus_only, my_location and my_often_city.
                fl_follow_only.getChildAt(0).isEnabled = isOpen
                fl_self_area.isEnabled = isOpen
                fl_self_area.isSelected = entity.my_location == 1
                fl_self_area.getChildAt(0).isEnabled = isOpen
                fl_often_area.isEnabled = isOpen
                fl_often_area.isSelected = entity.my_often_city == 1
                fl_often_area.getChildAt(0).isEnabled = isOpen
            }
        })
        viewModel.messageLiveData.observe(this, object : Observer<String> {
            override fun onChanged(success: String?) {
                UiUtils.showToast(hostContext, success)
            }
        })
    }

    // Turning the main switch off only disables the sub-rows. Their selected states stay as they
    // are, and no values are sent for them.
    override fun onClick(v: View) {
        if (v.id == R.id.fl_team_recommend) {
            val opened = !fl_team_recommend.isSelected
            fl_team_recommend.isSelected = opened
            fl_follow_only.isEnabled = opened
            fl_follow_only.getChildAt(0).isEnabled = opened
            fl_self_area.isEnabled = opened
            fl_self_area.getChildAt(0).isEnabled = opened
            fl_often_area.isEnabled = opened
            fl_often_area.getChildAt(0).isEnabled = opened
            // Only the first argument carries a value: turning the switch on sends (1, null, null,
            // null).
            viewModel.saveTeamSetting(if (opened) 1 else 0, null, null, null)
        } else if (v.id == R.id.fl_follow_only) {
            val onlyFollow = !fl_follow_only.isSelected
            fl_follow_only.isSelected = onlyFollow
            viewModel.saveTeamSetting(null, if (onlyFollow) 1 else 0, null, null)
        } else if (v.id == R.id.fl_self_area) {
            val areaOnly = !fl_self_area.isSelected
            fl_self_area.isSelected = areaOnly
            viewModel.saveTeamSetting(null, null, if (areaOnly) 1 else 0, null)
        } else if (v.id == R.id.fl_often_area) {
            val oftenOnly = !fl_often_area.isSelected
            fl_often_area.isSelected = oftenOnly
            viewModel.saveTeamSetting(null, null, null, if (oftenOnly) 1 else 0)
        }
    }

    // Registers this fragment under its router path
    class Route : RouteRegister {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            // The router map is keyed by the path that getPath returns from this meta.
            val meta: RouteMeta = RouteMeta.of(RouteType.FRAGMENT, TeamSettingFragment::class.java, "liudao://setting/team")
            routeMap.put(meta.getPath(), meta)
        }
    }
}

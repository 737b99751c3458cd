/*
 * Shows a settings screen of notification switches, where each switch is a FrameLayout whose
 * selected state means on or off. Tapping a switch flips it at once and, except for chat, sends
 * only that one flag through the view model's savePushSetting. The server's copy comes back
 * through pushSettingData and overwrites every server-backed switch. The chat switch is kept only
 * in NimPrefs and applied to the NIM client. initView wires the clicks, initData asks for the load
 * and sets local and config-driven state, and observeData binds the LiveData that fills the
 * switches and shows messages.
 */
package com.garlavo.liudao.ui.setting

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.model.entity.PushSettingEntity
import com.garlavo.liudao.nim.NimPrefs
import com.garlavo.liudao.setVisible
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AppTitleBar
import com.netease.nimlib.sdk.NIMClient

/**
 * 设置 - 推送设置
 */
class PushSettingFragment : LifecycleFragment<SettingViewModel>(), View.OnClickListener {

  /**
   * Every switch registered in initView lands here and is dispatched by id. Ids not listed fall
   * into the empty else branch and do nothing.
   */
  override fun onClick(view: View) {
    when (view.id) {
      R.id.fl_dynamic_push -> {
        // The state is flipped before saving, so the value sent is the new state. For example, a
        // selected switch becomes unselected, and 0 is sent.
        requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_dynamic_push).isSelected = !requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_dynamic_push).isSelected
        // savePushSetting takes seven nullable slots, and each branch fills only its own slot with
        // 1 or 0 while passing null for the rest. The slot order follows the order the observer
        // reads interact, income, impression, request, system, team and ice, so the dynamic switch
        // owns the first slot.
        viewModel.savePushSetting(if (requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_dynamic_push).isSelected) 1 else 0, null, null, null, null, null, null)
      }
      R.id.fl_income_push -> {
        requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_income_push).isSelected = !requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_income_push).isSelected
        viewModel.savePushSetting(null, if (requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_income_push).isSelected) 1 else 0, null, null, null, null, null)
      }
      R.id.fl_impress_push -> {
        requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_impress_push).isSelected = !requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_impress_push).isSelected
        viewModel.savePushSetting(null, null, if (requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_impress_push).isSelected) 1 else 0, null, null, null, null)
      }
      R.id.fl_apply_push -> {
        requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_apply_push).isSelected = !requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_apply_push).isSelected
        viewModel.savePushSetting(null, null, null, if (requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_apply_push).isSelected) 1 else 0, null, null, null)
      }
      R.id.fl_system_push -> {
        requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_system_push).isSelected = !requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_system_push).isSelected
        viewModel.savePushSetting(null, null, null, null, if (requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_system_push).isSelected) 1 else 0, null, null)
      }
      R.id.fl_team_push -> {
        requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_team_push).isSelected = !requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_team_push).isSelected
        viewModel.savePushSetting(null, null, null, null, null, if (requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_team_push).isSelected) 1 else 0, null)
      }
      // Chat notifications are never sent through savePushSetting. They are stored locally in
      // NimPrefs and applied directly to the NIM client, so the value from the server observer
      // never touches this switch.
      R.id.fl_chat_push -> {
        requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_chat_push).isSelected = !requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_chat_push).isSelected
        // Saving to NimPrefs keeps the switch state for the next time initData runs, because that
        // method reads the value back from NimPrefs.
        NimPrefs.getInstance().isNotifyToggle = requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_chat_push).isSelected
        // 通知栏推送
        NIMClient.toggleNotification(requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_chat_push).isSelected)
      }
      R.id.fl_break_push -> {
        requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_break_push).isSelected = !requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_break_push).isSelected
        // The break switch owns the seventh and last slot, which matches the ice field the
        // observer reads. Tapping it while unselected sends savePushSetting(null, null, null,
        // null, null, null, 1).
        viewModel.savePushSetting(null, null, null, null, null, null, if (requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_break_push).isSelected) 1 else 0)
      }
      else -> {
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun initView(savedInstanceState: Bundle?) {
    // The title bar's left area calls goBack, so this screen has no save or confirm step, and each
    // toggle is sent as soon as it is tapped.
    setStatusBarColor(R.color.title_bar_color)
    requireView().findViewById<AppTitleBar>(ViewIds.ViewId.title_bar).setLeftLayoutClickListener(object : View.OnClickListener{
      override fun onClick(v: View?) {
        goBack()
      }
    })
    // The fragment itself is the click listener for all eight switches, so a new switch must be
    // registered here and also given a branch in onClick.
    requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_chat_push).setOnClickListener(this)
    requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_dynamic_push).setOnClickListener(this)
    requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_income_push).setOnClickListener(this)
    requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_impress_push).setOnClickListener(this)
    requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_apply_push).setOnClickListener(this)
    requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_system_push).setOnClickListener(this)
    requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_team_push).setOnClickListener(this)
    requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_break_push).setOnClickListener(this)
  }

  override fun initData(savedInstanceState: Bundle?) {
    super.initData(savedInstanceState)
    // The load only starts the request, and its result reaches the switches later through the
    // pushSettingData observer. The chat switch below is set at once because it does not wait for
    // the server.
    viewModel.loadPushSetting()
    val isNotifyOpen = NimPrefs.getInstance().isNotifyToggle
    requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_chat_push).isSelected = isNotifyOpen
    // Team and break-ice switches are only shown when enabled in the app config
    val appConfig = LiuDaoApplication.instance.appConfig?.display
    // If appConfig or its display is null, both the team and break switches stay hidden. A value
    // of 1 for team with 0 for ice shows only the team switch.
    setVisible(requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_team_push), (appConfig != null && appConfig.team == 1))
    setVisible(requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_break_push), (appConfig != null && appConfig.ice == 1))
  }

  override fun observeData() {
    val pushSettingData = viewModel.pushSettingData
    // When pushSettingData is null, no server values are bound, and the switches keep whatever
    // initData or the user set. The message observer below is still attached.
    if (pushSettingData != null) {
      pushSettingData.observe(this,
        object : Observer<PushSettingEntity> {

          // A null emission is ignored, so the switches keep their current state rather than being
          // reset.
          override fun onChanged(data: PushSettingEntity?) {
            val config = data
            if (config != null) {
              // The disturb-mode label is shown only when mute is exactly 1.
              setVisible(requireView().findViewById<TextView>(ViewIds.ViewId.tv_disturb_mode), (config.mute == 1))
              // Only a value of exactly 1 selects a switch, so 0, 2 or any other number leaves it
              // unselected. The chat switch is never set here.
              requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_dynamic_push).isSelected = (config.interact == 1)
              requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_income_push).isSelected = (config.income == 1)
              requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_impress_push).isSelected = (config.impression == 1)
              requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_apply_push).isSelected = (config.request == 1)
              requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_system_push).isSelected = (config.system == 1)
              requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_team_push).isSelected = (config.team == 1)
              requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_break_push).isSelected = (config.ice == 1)
            }
          }
        })
    }
    // Each message emitted by the view model is shown as a toast, and the message is passed on
    // unchecked even when it is null.
    viewModel.messageLiveData.observe(this, object : Observer<String> {
      override fun onChanged(message: String?) {
        UiUtils.showToast(mContext, message)
      }
    })
  }

  override fun getLayoutId(): Int {
    return R.layout.fragment_push_setting
  }

  /**
   * Registers this fragment with the router under its route path.
   */
  class Route : RouteRegistry {
    override fun registerRoute(map: MutableMap<String, RouteMeta>) {
      // The route path is also the key in the registry map, so code that opens this screen must
      // use this exact string.
      val routeMeta = RouteMeta.build(RouteType.FRAGMENT, PushSettingFragment::class.java, "liudao://setting/push")
      // put replaces any earlier entry with the same path, so the last registration for this path
      // wins.
      map.put(routeMeta.path, routeMeta)
    }
  }
}

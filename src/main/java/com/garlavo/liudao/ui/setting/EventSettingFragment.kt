/*
 * Shows a settings screen of four toggle rows for event recommendations and keeps them in step
 * with an EventSettingViewModel. viewCreate wires the rows to onClick, onEnterAnimationEnd asks
 * the view model to load settings, and onPresenterReady observes its settingData and toastData to
 * bind the rows and show messages. Each click flips a row's selected state and sends only that
 * field through updateSetting as 1 or 0. The first row acts as a master switch whose state enables
 * or disables the other three rows and their first children. Views come from a lazily built
 * id-to-view cache that onDestroyView empties.
 */
package com.garlavo.liudao.ui.setting

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.base.BasePresenter
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.base.MVVMFragment
import com.garlavo.liudao.model.EventSettingEntity
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.AppTitleBar
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

import java.util.HashMap

/**
 * Acts as its own click listener for the four rows. Every method here first calls PatchProxy.proxy
 * and returns early, or returns the proxied result, when that result reports isSupported.
 */
class EventSettingFragment : MVVMFragment(), View.OnClickListener {
  /**
   * Maps view ids to found views. It is created on the first findCachedView call and is later
   * cleared, not set back to null, by clearViewCache.
   */
  private var viewCache22: HashMap<Int, View?>? = null

  override fun getLayoutId(): Int {
    return R.layout.fragment_event_setting
  }

  override fun onClick(view: View) {
    if (PatchProxy.proxy(arrayOf<Any?>(view), this, changeQuickRedirect, false, 7366, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
      return
    }
    // Each branch reads the state back from the view after toggling, so the value sent matches
    // what is shown. For example, a follow-only row that goes from selected to unselected sends
    // focusOnly = 0.
    when (view.id) {
      R.id.fl_event_recommend -> {
        (findCachedView(ViewIds.fl_event_recommend) as FrameLayout).isSelected = !(findCachedView(ViewIds.fl_event_recommend) as FrameLayout).isSelected
        // The master row's new state sets enabled on the three sub-rows and their first child, but
        // leaves their selected flags alone. Only mainSwitch is passed to updateSetting, and the
        // sub-row values are not sent again.
        val isSelected = (findCachedView(ViewIds.fl_event_recommend) as FrameLayout).isSelected
        (findCachedView(ViewIds.fl_follow_only) as FrameLayout).isEnabled = isSelected
        (findCachedView(ViewIds.fl_follow_only) as FrameLayout).getChildAt(0).isEnabled = isSelected
        (findCachedView(ViewIds.fl_self_area) as FrameLayout).isEnabled = isSelected
        (findCachedView(ViewIds.fl_self_area) as FrameLayout).getChildAt(0).isEnabled = isSelected
        (findCachedView(ViewIds.fl_often_area) as FrameLayout).isEnabled = isSelected
        (findCachedView(ViewIds.fl_often_area) as FrameLayout).getChildAt(0).isEnabled = isSelected
        (presenter as EventSettingViewModel?)?.updateSetting(mainSwitch = if (isSelected) 1 else 0)
      }
      // Sub-row branches only run while their row is enabled, because a disabled view does not
      // deliver clicks.
      R.id.fl_follow_only -> {
        (findCachedView(ViewIds.fl_follow_only) as FrameLayout).isSelected = !(findCachedView(ViewIds.fl_follow_only) as FrameLayout).isSelected
        (presenter as EventSettingViewModel?)?.updateSetting(focusOnly = if ((findCachedView(ViewIds.fl_follow_only) as FrameLayout).isSelected) 1 else 0)
      }
      R.id.fl_self_area -> {
        (findCachedView(ViewIds.fl_self_area) as FrameLayout).isSelected = !(findCachedView(ViewIds.fl_self_area) as FrameLayout).isSelected
        (presenter as EventSettingViewModel?)?.updateSetting(myLocation = if ((findCachedView(ViewIds.fl_self_area) as FrameLayout).isSelected) 1 else 0)
      }
      R.id.fl_often_area -> {
        (findCachedView(ViewIds.fl_often_area) as FrameLayout).isSelected = !(findCachedView(ViewIds.fl_often_area) as FrameLayout).isSelected
        (presenter as EventSettingViewModel?)?.updateSetting(myOftenCity = if ((findCachedView(ViewIds.fl_often_area) as FrameLayout).isSelected) 1 else 0)
      }
    }
  }

  override fun onDestroyView() {
    if (PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 7370, arrayOfNulls<Class<*>>(0), Void.TYPE).isSupported) {
      return
    }
    super.onDestroyView()
    // Emptying the cache after super drops references to the old views, so a recreated hierarchy
    // is looked up afresh.
    clearViewCache()
  }

  /**
   * Loading waits until the enter animation ends. Until the result arrives and bindSettings runs,
   * the rows keep their layout defaults.
   */
  override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
    if (PatchProxy.proxy(arrayOf<Any?>(savedInstanceState), this, changeQuickRedirect, false, 7365, arrayOf<Class<*>>(Bundle::class.java), Void.TYPE).isSupported) {
      return
    }
    super.onEnterAnimationEnd(savedInstanceState)
    (presenter as EventSettingViewModel?)?.loadSettings()
  }

  override fun viewCreate(savedInstanceState: Bundle?) {
    if (PatchProxy.proxy(arrayOf<Any?>(savedInstanceState), this, changeQuickRedirect, false, 7364, arrayOf<Class<*>>(Bundle::class.java), Void.TYPE).isSupported) {
      return
    }
    setStatusBarColor(R.color.title_bar_color)
    (findCachedView(ViewIds.title_bar) as AppTitleBar).setLeftLayoutClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        if (PatchProxy.proxy(arrayOf<Any?>(view), this, changeQuickRedirect, false, 7375, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
          return
        }
        pop()
      }
    })
    (findCachedView(ViewIds.fl_event_recommend) as FrameLayout).setOnClickListener(this)
    (findCachedView(ViewIds.fl_follow_only) as FrameLayout).setOnClickListener(this)
    (findCachedView(ViewIds.fl_self_area) as FrameLayout).setOnClickListener(this)
    (findCachedView(ViewIds.fl_often_area) as FrameLayout).setOnClickListener(this)
  }

  /**
   * Returns the cached view or finds it under getView(). When getView() is null, nothing is cached
   * and null is returned, so a later call tries again. An id that is not found is stored as null,
   * and because a null entry reads as a miss, the next call searches for it again.
   */
  override fun findCachedView(id: Int): View? {
    val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(Integer.valueOf(id)), this, changeQuickRedirect, false, 7368, arrayOf<Class<*>>(Integer.TYPE), View::class.java)
    if (result.isSupported) {
      return result.result as View?
    }
    if (viewCache22 == null) {
      viewCache22 = HashMap()
    }
    var view: View? = viewCache22!!.get(id)
    if (view == null) {
      val targetView = getView()
      if (targetView != null) {
        view = targetView.findViewById<View>(id)
        viewCache22!![id] = view
      }
    }
    return view
  }

  /**
   * Builds the view model with the fragment's current context. It is reached through
   * createPresenter.
   */
  fun createViewModel(): EventSettingViewModel {
    val result: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 7362, arrayOfNulls<Class<*>>(0), EventSettingViewModel::class.java)
    return if (result.isSupported) {
      result.result as EventSettingViewModel
    } else EventSettingViewModel(context)
  }

  override fun clearViewCache() {
    if (PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 7369, arrayOfNulls<Class<*>>(0), Void.TYPE).isSupported) {
      return
    }
    if (viewCache22 != null) {
      viewCache22!!.clear()
    }
  }

  /**
   * Every caller later casts presenter to EventSettingViewModel, so anything returned here must be
   * that type or those casts throw.
   */
  override fun createPresenter(): BasePresenter {
    val result: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 7363, arrayOfNulls<Class<*>>(0), BasePresenter::class.java)
    return if (result.isSupported) {
      result.result as BasePresenter
    } else createViewModel()
  }

  override fun onPresenterReady() {
    if (PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 7367, arrayOfNulls<Class<*>>(0), Void.TYPE).isSupported) {
      return
    }
    super.onPresenterReady()
    // A null entity is ignored, and the rows keep their current state.
    observe((presenter as EventSettingViewModel?)?.settingData, object : DataCallback<EventSettingEntity> {
      override fun onChanged(t: EventSettingEntity?) {
        if (PatchProxy.proxy(arrayOf<Any?>(t), this, changeQuickRedirect, false, 7371, arrayOf<Class<*>>(Any::class.java), Void.TYPE).isSupported) {
          return
        }
        if (t != null) bindSettings(t)
      }

      fun bindSettings(entity: EventSettingEntity) {
        if (PatchProxy.proxy(arrayOf<Any?>(entity), this, changeQuickRedirect, false, 7372, arrayOf<Class<*>>(EventSettingEntity::class.java), Void.TYPE).isSupported) {
          return
        }
        // Only exactly 1 counts as on, so main_switch values of 0 and 2 both disable the sub-rows.
        // Selected and enabled are set separately, so a sub-row can show as selected while it is
        // disabled.
        val isOpen = entity.main_switch == 1
        (findCachedView(ViewIds.fl_event_recommend) as FrameLayout).isSelected = isOpen
        (findCachedView(ViewIds.fl_follow_only) as FrameLayout).isEnabled = isOpen
        (findCachedView(ViewIds.fl_follow_only) as FrameLayout).isSelected = entity.focus_only == 1
        (findCachedView(ViewIds.fl_follow_only) as FrameLayout).getChildAt(0).isEnabled = isOpen
        (findCachedView(ViewIds.fl_self_area) as FrameLayout).isEnabled = isOpen
        (findCachedView(ViewIds.fl_self_area) as FrameLayout).isSelected = entity.my_location == 1
        (findCachedView(ViewIds.fl_self_area) as FrameLayout).getChildAt(0).isEnabled = isOpen
        (findCachedView(ViewIds.fl_often_area) as FrameLayout).isEnabled = isOpen
        (findCachedView(ViewIds.fl_often_area) as FrameLayout).isSelected = entity.my_often_city == 1
        (findCachedView(ViewIds.fl_often_area) as FrameLayout).getChildAt(0).isEnabled = isOpen
      }
    })
    // Each emitted message, null included, goes straight to ToastUtils.show with the fragment's
    // context.
    observe((presenter as EventSettingViewModel?)?.toastData, object : DataCallback<String?> {
      override fun onChanged(t: String?) {
        if (PatchProxy.proxy(arrayOf<Any?>(t), this, changeQuickRedirect, false, 7373, arrayOf<Class<*>>(Any::class.java), Void.TYPE).isSupported) {
          return
        }
        showToast(t)
      }

      fun showToast(msg: String?) {
        if (PatchProxy.proxy(arrayOf<Any?>(msg), this, changeQuickRedirect, false, 7374, arrayOf<Class<*>>(String::class.java), Void.TYPE).isSupported) {
          return
        }
        ToastUtils.show(context, msg)
      }
    })
  }

  companion object {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null
  }
}

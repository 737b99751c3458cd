/*
 * Settings screen for three options: a gift count and two on/off rows. Setup wires the title-bar
 * back action and the row click listeners, and the view model loads data only after the enter
 * animation ends. Its observed entity then sets the count label and the two rows' selected state.
 * Each user change calls updateSetting with only the changed value and null for the other two.
 * Toast messages from the view model are shown as they arrive.
 */
package com.garlavo.liudao.ui.setting

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.base.BasePresenter
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.base.MVVMFragment
import com.garlavo.liudao.model.EventSettingEntity
import com.garlavo.liudao.widget.CountPickerDialog
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.AppTitleBar

class EventP2PSettingFragment : MVVMFragment(),View.OnClickListener {


    /**
     * The view model is also returned as the presenter, so the presenter and the view model are
     * one object.
     */
    fun createViewModel(): EventSettingViewModel=
        EventSettingViewModel(context)


    override fun getLayoutId(): Int {
        return R.layout.fragment_event_p2p_setting
    }

    override fun createPresenter(): BasePresenter {
        return createViewModel()
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        requireView().findViewById<AppTitleBar>(R.id.title_bar)
            .setLeftLayoutClickListener { pop() }
        requireView().findViewById<FrameLayout>(R.id.fl_event_gift)
            .setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_event_invite)
            .setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_event_photo)
            .setOnClickListener(this)
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        getViewModelOf(this)?.loadData()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fl_event_gift -> {
                // Reads the current entity, which may be null before loading finishes; the dialog
                // then starts at 3.
                var entity: EventSettingEntity?=getViewModelOf(this)?.entityData()?.value
                CountPickerDialog(context)
                    .enablePrice().setPrice(entity?.gift_price)
                    .setCount(entity?.gift_limit?:3).setOnCountChangedListener(object:
                        CountPickerDialog.OnCountChangedListener{
                        override fun onCountChanged(count: Int) {
                            // Picking 5 sends updateSetting(5, null, null) and shows "5朵玫瑰".
                            getViewModelOf(this@EventP2PSettingFragment)?.updateSetting(count,null,null)
                            requireView().findViewById<TextView>(R.id.tv_gift_amount)
                                .setText(String.format("%1${'$'}s朵玫瑰",count))
                            // Keeps the read entity's gift_limit in step with the count just sent.
                            entity?.gift_limit=count
                        }
                    }).setCancelable(false).show()
            }
            R.id.fl_event_invite -> {
                requireView().findViewById<FrameLayout>(R.id.fl_event_invite).apply {
                    // The row toggles first and its new state is then read back, so a newly
                    // selected row sends 1 and a deselected row sends 0.
                    setSelected(!isSelected)
                }
                getViewModelOf(this)?.updateSetting(
                    null,
                    if(!requireView().findViewById<FrameLayout>(R.id.fl_event_invite).isSelected) 0 else 1
                    ,null)
            }
            R.id.fl_event_photo -> {
                requireView().findViewById<FrameLayout>(R.id.fl_event_photo).apply {
                    setSelected(!isSelected)
                }
                // Same toggle pattern as the invite row, sent as the third argument.
                getViewModelOf(this)?.updateSetting(
                    null,null,
                    if(!requireView().findViewById<FrameLayout>(R.id.fl_event_photo).isSelected)0 else 1
                )
            }
        }
    }

    override fun onPresenterReady() {
        super.onPresenterReady()
        observe(getViewModelOf(this)?.entityData(), object : DataCallback<EventSettingEntity>{
            override fun onChanged(result: EventSettingEntity?) {
                // A null entity leaves the views unchanged.
                if (result == null) return
                requireView().findViewById<TextView>(R.id.tv_gift_amount)
                    .setText(String.format("%1${'$'}s朵玫瑰",result.gift_limit))
                requireView().findViewById<FrameLayout>(R.id.fl_event_invite).apply {
                    // Only 1 shows the row as selected; any other value shows it unselected.
                    setSelected(result.p2p_accept==1)
                }
                requireView().findViewById<FrameLayout>(R.id.fl_event_photo).apply {
                    setSelected(result.p2p_photo==1)
                }
            }
        })
        observe(getViewModelOf(this)?.toastData,object : DataCallback<String>{
            override fun onChanged(result: String?) {
              ToastUtils.show(contextOf(this@EventP2PSettingFragment),result)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object{
        /**
         * Returns null when the presenter is null, and throws if the presenter is some other type.
         */
        private fun getViewModelOf(e: EventP2PSettingFragment)= e.presenter as EventSettingViewModel?

        private fun contextOf(e: EventP2PSettingFragment)= e.context
    }
}

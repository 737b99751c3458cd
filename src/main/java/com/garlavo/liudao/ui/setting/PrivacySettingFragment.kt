/*
 * Builds the privacy settings screen: it shows the user's current privacy choices as selected rows
 * and writes each change back through the view model. Data loaded by the view model arrives
 * through two LiveData observers that set row selection and album access labels. Clicks flip the
 * rows locally at once, sometimes after a confirmation dialog, and then call updatePrivacySetting
 * with one non-null argument. A string event on RxBus reloads the album settings, and the
 * subscription is released when the view is destroyed.
 */
package com.garlavo.liudao.ui.setting

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.formatDecimal
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.widget.CommonAlertDialog
import com.renvafen.router.Router
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AlertDialog
import kotlinx.android.synthetic.main.fragment_privacy_setting.*

/**
 * desc   : 隐私设置页
 */
class PrivacySettingFragment : LifecycleFragment<PrivacySettingViewModel>(), View.OnClickListener{
    open class Route : RouteRegister{
        override fun registerRoute(map: MutableMap<String, RouteMeta>) {
            val routerMeta = RouteMeta.of(RouteType.FRAGMENT, PrivacySettingFragment::class.java,
                    "liudao://privacy")
            map[routerMeta.path] = routerMeta
        }
    }

    // Wires the back action and sends every row's clicks to onClick, which tells them apart by
    // view id.
    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener{ pop() }
        fl_avatar_hide.setOnClickListener(this)
        fl_home_open.setOnClickListener(this)
        fl_home_hide.setOnClickListener(this)
        fl_album_access.setOnClickListener(this)
        fl_posture_access.setOnClickListener(this)
        fl_outfit_access.setOnClickListener(this)
        fl_art_access.setOnClickListener(this)
        fl_wechat_open.setOnClickListener(this)
        fl_wechat_hide.setOnClickListener(this)
        fl_wechat_team.setOnClickListener(this)
        fl_location_hide.setOnClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        val appConfig = LiuDaoApplication.instance.appConfig
        // The album rows are shown unless home_b_hide_360 equals exactly 1; a missing config or
        // display yields null, which is not 1, so the rows stay visible.
        val showOthers = appConfig?.display?.home_b_hide_360!=1
        setVisible(tv_around_album, showOthers)
        setVisible(fl_posture_access, showOthers)
        setVisible(fl_outfit_access, showOthers)
        setVisible(fl_art_access, showOthers)

        // Both loads only start requests; the results reach the observers registered in initView,
        // which do the UI work.
        viewModel.loadPrivacySetting()
        viewModel.loadAlbumSetting(1)
    }

    // A row is selected when the setting it stands for is active. Avatar and location rows use
    // "not 1" checks, so any value other than 1, such as 0, counts as hidden.
    override fun initView(){
        viewModel.getPrivacySetting().observe(this, Observer { result->
            result?.let {
                fl_avatar_hide.isSelected = it.show_headimg!=1
                fl_home_open.isSelected = it.show_homepage==1
                fl_home_hide.isSelected = it.show_homepage!=1
                fl_wechat_open.isSelected = it.show_wechat==1
                // show_wechat picks one of three rows: 1 selects open, 0 selects hide, 2 selects
                // team. Any other value leaves all three unselected.
                fl_wechat_hide.isSelected = it.show_wechat==0
                // The team row is shown only when wechat_switch_status is 1, but its selection is
                // still set from show_wechat.
                setVisible(fl_wechat_team, it.wechat_switch_status==1)
                fl_wechat_team.isSelected = it.show_wechat==2
                fl_location_hide.isSelected = it.show_distance != 1
            }
        })
        viewModel.getAlbumSetting().observe(this, Observer { result->
            result?.let {
                // Each album uses the same mapping: 1 is public, 2 is paid with that album's price
                // run through formatDecimal, and any other value falls back to the "not public"
                // label.
                tv_album_access.text = when(it.show_album_1){
                    1-> "公开"
                    2-> "付费查看，${formatDecimal(it.album_1_pay)}金币"
                    else-> "不公开，需向我申请"
                }
                tv_posture_access.text = when(it.show_album_2){
                    1-> "公开"
                    2-> "付费查看，${formatDecimal(it.album_2_pay)}金币"
                    else-> "不公开，需向我申请"
                }
                tv_outfit_access.text = when(it.show_album_3){
                    1-> "公开"
                    2-> "付费查看，${formatDecimal(it.album_3_pay)}金币"
                    else-> "不公开，需向我申请"
                }
                tv_art_access.text = when(it.show_album_4){
                    1-> "公开"
                    2-> "付费查看，${formatDecimal(it.album_4_pay)}金币"
                    else-> "不公开，需向我申请"
                }
            }
        })
        viewModel.messageLiveData.observe(this, Observer { message->
            UiUtils.showToast(context, message)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases what registerEvents added under this fragment as key, so no event reaches the
        // fragment after its view has gone.
        RxBus.getDefault().unregister(this)
    }

    override fun registerEvents() {
        super.registerEvents()
        // Events are received on the main thread, because the handler calls the view model, which
        // drives the LiveData behind the views.
        RxBus.getDefault().addDisposable(this, RxBus.getDefault().toObservable(String::class.java)
                .ioToMainThread()
                .subscribeWith(object : RxBusObserver<String>() {
                    override fun onNext(action: String) {
                        when (action) {
                            "album_setting_update" -> {
                                // Reloads with the same argument that initData uses, so the album
                                // labels refresh through the existing observer.
                                viewModel.loadAlbumSetting(1)
                            }
                        }
                    }
                }))
    }

    override fun getLayoutId(): Int = R.layout.fragment_privacy_setting

    override fun onClick(v: View) {
        when(v.id){
            R.id.fl_wechat_open->{
                // Clicking a row that is already selected does nothing, which avoids sending the
                // same value twice. The three WeChat rows act as a radio group.
                if(!fl_wechat_open.isSelected){
                    fl_wechat_open.isSelected = true
                    fl_wechat_hide.isSelected = false
                    fl_wechat_team.isSelected = false
                    viewModel.updatePrivacySetting(null, null, 1, null)
                }
            }
            R.id.fl_wechat_hide->{
                if(!fl_wechat_hide.isSelected){
                    fl_wechat_open.isSelected = false
                    fl_wechat_hide.isSelected = true
                    fl_wechat_team.isSelected = false
                    viewModel.updatePrivacySetting(null, null, 0, null)
                }
            }
            R.id.fl_wechat_team->{
                if(!fl_wechat_team.isSelected){
                    // If p2p_accept is not 1, or no setting has loaded yet, a confirmation dialog
                    // appears first, and confirming calls selectWechatTeam.
                    if (viewModel.getPrivacySetting().value?.p2p_accept == 1){
                        selectWechatTeam()
                    }else{
                        CommonAlertDialog(context).show2()
                                .setMessage("选择该项后，则自动开启“允许他人邀我一对一组队”")
                                .setNegativeBackground(R.drawable.btn_submit_frame_bg2)
                                .setNegativeTextColor(R.color.colorPrimary)
                                .setNegativeButton("再想想")
                                .setPositiveButton(getString(R.string.confirm), View.OnClickListener { selectWechatTeam() })
                                .setHasPositiveButton(true)
                                .show()
                    }
                }
            }
            R.id.fl_home_open->{
                if(!fl_home_open.isSelected){
                    fl_home_open.isSelected = true
                    fl_home_hide.isSelected = false
                    viewModel.updatePrivacySetting(null, 1, null, null)
                }
            }
            R.id.fl_home_hide->{
                if(!fl_home_hide.isSelected){
                    // Hiding the homepage takes effect only after the user confirms the dialog.
                    // Cancelling leaves both rows unchanged.
                    AlertDialog(context).builder().setMessage("若主页设置为不公开，当前不公开的相册自动改为公开")
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.confirm), {
                                fl_home_open.isSelected = false
                                fl_home_hide.isSelected = true
                                viewModel.updatePrivacySetting(null, 0, null, null)
                            })
                            .show()
                }
            }
            R.id.fl_location_hide->{
                // Location is a plain toggle. After the flip, an unselected row sends 1 (distance
                // shown) and a selected row sends 0.
                fl_location_hide.isSelected = !fl_location_hide.isSelected
                viewModel.updatePrivacySetting(null, null, null, if(!fl_location_hide.isSelected) 1 else 0)
            }
            R.id.fl_avatar_hide->{
                viewModel.getPrivacySetting().value?.let {
                    // Clicks are ignored until a privacy setting has loaded. While default_head is
                    // 1, only a toast is shown and nothing changes.
                    if(it.default_head==1){
                        UiUtils.showToast(context, "清先上传头像")
                    }else{
                        if(fl_avatar_hide.isSelected){
                            fl_avatar_hide.isSelected = false
                            // Unhiding needs no confirmation. Since the row was just cleared, this
                            // always sends 1.
                            viewModel.updatePrivacySetting(if(!fl_avatar_hide.isSelected) 1 else 0, null, null, null)
                        }else{
                            AlertDialog(context).builder().setMessage("隐藏头像可能会使打招呼的人变少，是否确认隐藏？")
                                    .setNegativeButton(getString(R.string.cancel), null)
                                    .setPositiveButton("确认隐藏", {
                                        fl_avatar_hide.isSelected = true
                                        // Runs only when hiding is confirmed. The row was just
                                        // selected, so this always sends 0.
                                        viewModel.updatePrivacySetting(if(!fl_avatar_hide.isSelected) 1 else 0, null, null, null)
                                    })
                                    .show()
                        }
                    }
                }
            }
            // The four album rows open the same settings page, each with its own album_type from 1
            // to 4.
            R.id.fl_album_access->openAlbumSetting(1)
            R.id.fl_posture_access->openAlbumSetting(2)
            R.id.fl_outfit_access->openAlbumSetting(3)
            R.id.fl_art_access->openAlbumSetting(4)
        }
    }

    // Shared by the direct path and the dialog's confirm button, so both make the same change:
    // select only the team row and send 2.
    private fun selectWechatTeam(){
        fl_wechat_open.isSelected = false
        fl_wechat_hide.isSelected = false
        fl_wechat_team.isSelected = true
        viewModel.updatePrivacySetting(null, null, 2, null)

    }

    // Opens the album settings route with album_type set, using FragmentRouter bound to this
    // fragment as the navigation callback.
    private fun openAlbumSetting(albumType:Int){
        Router.getInstance().buildBundleRequest("liudao://setting/album")
                .withInt("album_type", albumType)
                .callback(FragmentRouter(this))
                .navigate()
    }
}

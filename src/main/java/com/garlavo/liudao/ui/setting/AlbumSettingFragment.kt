/*
 * Lets the user set how one album, picked by albumType, is shown: open, hidden or paid with an
 * amount. loadData asks the view model for the current setting. The albumSetting observer then
 * reflects it into three selectable frames, of which the code keeps one selected, and into the
 * amount field. The title bar's right button checks the input and sends the chosen mode and amount
 * back through updateAlbumSetting. The paid mode can only be picked after album_auth is 1 and
 * hasEnoughPhotos, which stays false until the first setting arrives.
 */
package com.garlavo.liudao.ui.setting

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.formatDecimal
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.CommonAlertDialog
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteRegistry
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_album_setting.*

class AlbumSettingFragment : LifecycleFragment<AlbumSettingViewModel>(), View.OnClickListener {
    // Album number from 1 to 4, bound from the "album_type" argument by Param. @JvmField makes it
    // a plain public field with no getter or setter. Any other value leaves the frames untouched
    // in the albumSetting observer.
    @JvmField
    var albumType = 1
    // Set only by the albumSetting observer, so a tap on the paid frame before the data arrives
    // shows the upload dialog.
    private var hasEnoughPhotos = false

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fl_album_pay -> {
                // The auth check comes before the photo count, so a user with neither is sent to
                // the auth route first.
                if (LocalDataCache.userInfoTable.album_auth != 1) {
                    val rechargeDialog = CommonAlertDialog(context)
                    rechargeDialog.builder().setMessage("请先进行相册认证")
                        .setPositiveButton("去认证", object : View.OnClickListener {
                            override fun onClick(v: View) {
                                Router.getInstance().buildRequest("liudao://auth")
                                    .setCallback(FragmentRouter(this@AlbumSettingFragment))
                                    .navigate()
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel))
                        .show()
                } else if (!hasEnoughPhotos) {
                    // Reached only when album_auth is 1 and fewer than 5 AI-verified photos were
                    // reported.
                    val rechargeDialog = CommonAlertDialog(context)
                    rechargeDialog.builder()
                        .setTitle("设置条件")
                        .setMessage("相册中至少有5张AI认证的照片")
                        .setPositiveButton("去上传", object : View.OnClickListener {
                            override fun onClick(v: View) {
                                Router.getInstance().buildRequest("liudao://album_1")
                                    .setCallback(FragmentRouter(this@AlbumSettingFragment))
                                    .navigate()
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel))
                        .show()
                } else {
                    // Only on this branch does the paid frame become selected. After either dialog
                    // the earlier selection stays as it was.
                    fl_album_open.isSelected = false
                    fl_album_hide.isSelected = false
                    fl_album_pay.isSelected = true
                    fl_pay_money.setVisible(true)
                }
            }
            // Open and hidden need no checks. They hide the amount row, but its text stays in
            // et_pay_money and is still passed to updateAlbumSetting.
            R.id.fl_album_open -> {
                fl_album_open.isSelected = true
                fl_album_hide.isSelected = false
                fl_album_pay.isSelected = false
                fl_pay_money.setVisible(false)
            }
            R.id.fl_album_hide -> {
                fl_album_open.isSelected = false
                fl_album_hide.isSelected = true
                fl_album_pay.isSelected = false
                fl_pay_money.setVisible(false)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
        Router.getInstance().inject(this)
        title_bar.setRightTitleClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The amount is checked only when the paid mode is selected.
                val pay = et_pay_money.text.toString().trim()
                // The input is trimmed first, so "  " counts as empty.
                if (fl_album_pay.isSelected && pay.isEmpty()) {
                    UiUtils.showToast(context, "请填写付费金额")
                    return
                }
                // Decimal amounts such as "12.5" are accepted; input that is not a number counts
                // as 0 and is rejected here.
                if (fl_album_pay.isSelected && (pay.toDoubleOrNull() ?: 0.0) <= 0) {
                    UiUtils.showToast(context, "金额必须大于0")
                    return
                }
                // An amount above 500 is not sent. For "800" the field is reset to "500" with the
                // cursor at the end, and the user must tap save again.
                if (fl_album_pay.isSelected && (pay.toDoubleOrNull() ?: 0.0) > 500) {
                    et_pay_money.setText("500")
                    et_pay_money.setSelection("500".length)
                    return
                }
                // Either eventLiveData or messageLiveData hides this loading view again.
                activity.showLoading()
                // 1 = open, 2 = paid, 0 = hidden
                viewModel.updateAlbumSetting(
                    albumType, when {
                        // This maps the selected frame to the mode code 1, 2 or 0. Open is tested
                        // first, then paid, and hidden is the fallback when neither is selected.
                        fl_album_open.isSelected -> {
                            1
                        }
                        fl_album_pay.isSelected -> {
                            2
                        }
                        else -> {
                            0
                        }
                    }, pay
                )
            }
        })
        fl_album_open.setOnClickListener(this)
        fl_album_hide.setOnClickListener(this)
        fl_album_pay.setOnClickListener(this)
    }

    override fun initObserver() {
        // Null values are skipped. The show_album_N field for the current album selects the frame
        // (1 open, 0 hidden, 2 paid). The amount is shown only when above 0, so a stored 0 leaves
        // the field blank.
        viewModel.albumSetting.observe(this, Observer {
            it?.let {
                when (albumType) {
                    1 -> {
                        fl_album_open.isSelected = (it.show_album_1 == 1)
                        fl_album_hide.isSelected = (it.show_album_1 == 0)
                        fl_album_pay.isSelected = (it.show_album_1 == 2)
                        fl_pay_money.setVisible(it.show_album_1 == 2)
                        et_pay_money.setText(if (it.album_1_pay > 0) it.album_1_pay.formatDecimal() else "")
                    }
                    2 -> {
                        fl_album_open.isSelected = (it.show_album_2 == 1)
                        fl_album_hide.isSelected = (it.show_album_2 == 0)
                        fl_album_pay.isSelected = (it.show_album_2 == 2)
                        fl_pay_money.setVisible(it.show_album_2 == 2)
                        et_pay_money.setText(if (it.album_2_pay > 0) it.album_2_pay.formatDecimal() else "")
                    }
                    3 -> {
                        fl_album_open.isSelected = (it.show_album_3 == 1)
                        fl_album_hide.isSelected = (it.show_album_3 == 0)
                        fl_album_pay.isSelected = (it.show_album_3 == 2)
                        fl_pay_money.setVisible(it.show_album_3 == 2)
                        et_pay_money.setText(if (it.album_3_pay > 0) it.album_3_pay.formatDecimal() else "")
                    }
                    4 -> {
                        fl_album_open.isSelected = (it.show_album_4 == 1)
                        fl_album_hide.isSelected = (it.show_album_4 == 0)
                        fl_album_pay.isSelected = (it.show_album_4 == 2)
                        fl_pay_money.setVisible(it.show_album_4 == 2)
                        et_pay_money.setText(if (it.album_4_pay > 0) it.album_4_pay.formatDecimal() else "")
                    }
                }
                // The count always comes from ai_ident.album_1, whichever album is being edited,
                // and a missing ai_ident counts as 0. With 4 photos, for example, the paid mode
                // stays blocked.
                hasEnoughPhotos = ((it.ai_ident?.album_1 ?: 0) >= 5)
            }
        })
        // A successful save shows a fixed toast. A failure shows the message from messageLiveData
        // below.
        viewModel.eventLiveData.observe(this, Observer {
            activity.hideLoading()
            UiUtils.showToast(context, "设置成功")
        })
        viewModel.messageLiveData.observe(this, Observer {
            activity.hideLoading()
            UiUtils.showToast(context, it)
        })
    }

    override fun loadData() {
        super.loadData()
        // The result comes back through albumSetting, which initObserver watches.
        viewModel.loadAlbumSetting(albumType)
    }

    override fun getLayoutId(): Int = R.layout.fragment_album_setting

    // arguments!! throws when the fragment has no arguments. A missing "album_type" key gives 0
    // from getInt, which matches no branch of the albumSetting observer.
    class Param : ParamBinder {
        override fun bindParam(obj: Any) {
            obj as AlbumSettingFragment
            obj.albumType = obj.arguments!!.getInt("album_type")
        }
    }

    class Route : RouteRegistry {

        override fun registerRoute(routes: MutableMap<String, RouteMeta>) {
            val routeMeta = RouteMeta.of(
                RouteType.FRAGMENT,
                AlbumSettingFragment::class.java, "liudao://setting/album"
            )
            routes[routeMeta.path] = routeMeta
        }
    }

}

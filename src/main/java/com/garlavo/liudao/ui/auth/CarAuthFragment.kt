/*
 * Shows the user's vehicle authentication state and starts the car-brand selection flow. The
 * fragment gets its AuthViewModel from the parent fragment's page provider, observes that model's
 * user-auth data, and maps the car status code onto the icon, result text, failure hint and
 * button. Tapping the button routes to the brand picker. showCarInfo puts the same views into the
 * checking state directly from a chosen brand and optional model.
 */
package com.garlavo.liudao.ui.auth

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.adapter.AuthPagerAdapter
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.model.entity.CarBrandEntity
import com.garlavo.liudao.model.entity.CarListEntity
import com.garlavo.liudao.model.entity.UserAuthEntity
import com.garlavo.liudao.router.PostEventRouter
import com.renvafen.router.Router
import kotlinx.android.synthetic.main.fragment_car_auth.*

class CarAuthFragment : LifecycleFragment<BaseViewModel>() {

    // Set in onCreate from the parent fragment, so it must not be read before then.
    private lateinit var present: AuthPagerAdapter.AuthPageProvider

    // Delegates entirely to the parent's provider, so the view model's type and source are decided
    // by the parent fragment.
    fun getPresenter(): AuthViewModel = present.createPage()

    // Returning getPresenter() here is what makes the later cast to AuthViewModel in initView
    // hold.
    override fun createViewModel(): BaseViewModel = getPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The parent fragment must implement AuthPagerAdapter.AuthPageProvider; otherwise this
        // cast throws ClassCastException. It runs in onCreate, so getPresenter() fails if called
        // before this point.
        present = parentFragment as AuthPagerAdapter.AuthPageProvider
    }

    override fun getLayoutId() = R.layout.fragment_car_auth

    override fun initView() {
        (viewModel as AuthViewModel).userAuth?.let {
            it.observe(this, object : Observer<UserAuthEntity?> {
                override fun onChanged(userAuth: UserAuthEntity?) {
                    // A null update is ignored, leaving the views as the last non-null update set
                    // them.
                    userAuth?.apply {
                        // 0: checking, 1: passed, 2: failed, -1: not yet authenticated
                        val carAuthStatus = car_auth_status
                        // Any code outside 0 to 2, for example 3, falls to the not-authenticated
                        // icon, while the text below still shows car_name because only -1 gets the
                        // fixed message.
                        iv_auth_status.setImageResource(
                            when (carAuthStatus) {
                                0 -> R.drawable.ic_car_checking_auth
                                1 -> R.drawable.ic_car_pass_auth
                                2 -> R.drawable.ic_car_fail_auth
                                else -> R.drawable.ic_car_not_auth
                            }
                        )
                        tv_auth_result.text =
                                when (carAuthStatus) {
                                    -1 -> "车辆尚未认证"
                                    else -> car_name
                                }
                        tv_auth_fail.setVisible(
                            carAuthStatus == 2
                        )
                        // The button is disabled only while a check is pending (status 0).
                        btn_car_auth.isEnabled =
                                carAuthStatus != 0
                        btn_car_auth.text =
                                when (carAuthStatus) {
                                    -1 -> "开始认证"
                                    else -> "重新认证"
                                }
                    }
                }
            })
        }
    }

    override fun initListener(savedInstanceState: Bundle?) {
        btn_car_auth
            .setOnClickListener(CarBrandClickListener)
    }

    // A stateless singleton holds no fragment reference; it opens the brand route with a
    // PostEventRouter callback.
    object CarBrandClickListener : View.OnClickListener {

        override fun onClick(v: View?) {
            Router.getInstance().buildRequest("liudao://car/brand")
                .callback(PostEventRouter())
                .navigate()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun showCarInfo(args: Bundle?) {
        val carBrand = args?.getParcelable<CarBrandEntity>("car_brand")
        val carModel = args?.getParcelable<CarListEntity>("car_model")

        iv_auth_status.setImageResource(
            R.drawable.ic_car_checking_auth
        )
        // With brand only, the text is just the brand name; with a model it becomes brand name, a
        // space, then the model's car_name.
        if (carModel == null) {
            tv_auth_result.text =
                    "%1\$s".format(carBrand?.brand_name)
        } else {
            tv_auth_result.text =
                    "%1\$s %2\$s".format(carBrand?.brand_name, carModel.car_name)
        }

        tv_auth_fail.setVisible(false)
        // Mirrors what the observer shows for status 0: a disabled button labelled for
        // re-authentication.
        btn_car_auth.isEnabled = false
        btn_car_auth.text = "重新认证"
    }
}

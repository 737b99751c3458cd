/*
 * Collects the details of a new team (city, theme, date, time slot, head count, hours until
 * expiry, a remark and a hidden flag) and submits them through the view model's releaseTeam.
 * initView fills the wheels and wires the clicks, and the submit button is enabled only while both
 * the city and theme labels hold text. The city picker is built on first use, once the view model
 * delivers the province and city tree. The theme arrives as a fragment result under request code
 * 1. Each request shows the loading view, and the LiveData observers hide it, then either report
 * the message or, on success, broadcast a list refresh and pop.
 */
package com.garlavo.liudao.ui.team

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View

import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.formatCompactDate
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.model.ProvinceCityModel
import com.garlavo.liudao.model.TeamPubDate
import com.garlavo.liudao.model.entity.TeamThemeEntity
import com.garlavo.liudao.router.FragmentRouter
import com.renvafen.pickerview.OptionsPicker
import com.renvafen.pickerview.adapter.ArrayWheelAdapter
import com.renvafen.pickerview.adapter.NumericWheelAdapter
import com.renvafen.pickerview.listener.OnItemSelectedListener
import com.renvafen.router.Router
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.RegexUtils
import com.renvafen.utils.UiUtils

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.fragment_team_publish.*

import java.util.Calendar
import java.util.Date

class TeamPublishFragment : LifecycleFragment<CityListViewModel>(), View.OnClickListener {

    /**
     * Built once, on the first city data delivery, then reused, so the province and city lists are
     * loaded only once per view.
     */
    private var cityPicker: OptionsPicker<String>? = null

    /**
     * Set either from the application's saved city or from the picker selection, and sent as is
     * with releaseTeam, so it may still be null.
     */
    private var selectedCityId: Int? = null
    /**
     * Set only from the theme screen's result, and sent as is with releaseTeam.
     */
    private var themeId: Int? = null

    override fun getLayoutId(): Int = R.layout.fragment_team_publish

    override fun initView(saveInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pop()
            }
        })
        initWheels()
        ll_select_city.setOnClickListener(this)
        ll_select_theme.setOnClickListener(this)
        iv_hours_minus.setOnClickListener(this)
        iv_hours_plus.setOnClickListener(this)
        fl_team_hide.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
    }

    /**
     * The text subscription is made before the saved city is written, so the prefilled text also
     * passes through the validator.
     */
    override fun bindEvents(savedInstanceState: Bundle?) {
        super.bindEvents(savedInstanceState)
        val observableCity = RxTextView.textChanges(tv_select_city)
        val observableTheme = RxTextView.textChanges(tv_select_theme)
        // combineLatest emits only after both labels have emitted, and RxBinding's textChanges
        // emits the current text on subscribe, so the button state is set at once.
        Observable.combineLatest(observableCity,
                observableTheme,
                CityThemeValidator)
                .subscribe(object : Consumer<Any> {
                    override fun accept(t: Any) {
                        updateSubmitButton(t as Boolean)
                    }

                    private fun updateSubmitButton(valid: Boolean) {
                        btn_submit.isEnabled = valid
                    }
                })

        val cityName = LiuDaoApplication.instance.cityName
        val cityId = LiuDaoApplication.instance.cityId
        // The saved city is used only when its id is numeric, because the id is kept as an Int and
        // later sent with the team.
        if (cityId != null && RegexUtils.isNumeric(cityId)) {
            selectedCityId = cityId.toInt()
            tv_select_city.text = cityName
        }
    }

    override fun initObserver() {
        viewModel.getCityLiveData()?.observe(this, CityListObserver(this))
        // Success and error both hide the loading view shown by the city load or the submit. Only
        // success refreshes the team list and closes this screen.
        viewModel.eventLiveData.observe(this, object : Observer<Any> {
            override fun onChanged(t: Any?) {
                mActivity.hideLoading()
                UiUtils.showToast(mContext, "发布成功")
                RxBus.getInstance().post("refresh_team_list")
                pop()
            }
        })
        viewModel.messageLiveData.observe(this, object : Observer<String> {
            override fun onChanged(msg: String?) {
                mActivity.hideLoading()
                UiUtils.showToast(mContext, msg)
            }
        })
    }

    private fun showCityPicker() {
        hideSoftInput()
        if (null != cityPicker) {
            cityPicker?.show()
        } else {
            // The fragment's two name lists are emptied and passed to loadCityTree.
            // CityListObserver later gives these same lists to the new picker and hides this
            // loading view.
            mActivity.showLoading()
            provinceNames.clear()
            cityNames.clear()
            viewModel.loadCityTree(provinceNames, cityNames)
        }
    }

    class CityListObserver<T>(val fragment: TeamPublishFragment) : Observer<T> {
        override fun onChanged(t: T?) {
            // A null model still hides the loading view, but no picker is built or shown, so the
            // next tap starts the load again.
            val cityModel = t as ProvinceCityModel?
            fragment.mActivity.hideLoading()
            if (null != cityModel) {
                if (null == fragment.cityPicker) {
                    fragment.cityPicker = OptionsPicker(fragment.mContext)
                    fragment.cityPicker?.setCyclic(false)
                    fragment.cityPicker?.setPicker(fragment.provinceNames, fragment.cityNames, true)
                    // Linkage is turned on, so the city column is kept in step with the province
                    // column when it scrolls.
                    fragment.cityPicker?.setLinkage(true, true, true)
                    fragment.cityPicker?.setOnOptionsSelectListener(CityPickedListener(cityModel, this))
                }
                fragment.cityPicker?.show()
            }

        }

        class CityPickedListener(val cityModel: ProvinceCityModel, val listObserver: CityListObserver<*>)
            : OptionsPicker.OnOptionsSelectListener {
            override fun onOptionsSelect(provinceInx: Int, cityInx: Int, optionInx: Int) {
                // The same province and city indices read both the name lists and
                // cityModel.cityIdList, so the two nested lists must have matching shapes.
                val cityName = listObserver.fragment.cityNames[provinceInx][cityInx]
                listObserver.fragment.tv_select_city.text = cityName
                listObserver.fragment.selectedCityId = cityModel.cityIdList[provinceInx][cityInx]
            }
        }
    }

    /**
     * Returns a Boolean typed as Any. The subscriber casts it back before enabling the button.
     */
    object CityThemeValidator : BiFunction<CharSequence, CharSequence, Any> {
        override fun apply(t: CharSequence, u: CharSequence): Any {
            return isValid(t, u)
        }

        fun isValid(city: CharSequence, theme: CharSequence): Boolean {
            return city.isNotEmpty() && theme.isNotEmpty()
        }
    }

    private fun initWheels() {
        val now = Calendar.getInstance()
        val currDate = now.time
        // add moves the calendar forward by i days, and the time is then reset, so the offsets do
        // not add up. This gives 30 entries, from today (index 0) to today plus 29 days.
        for (i in 0..29) {
            now.add(Calendar.DATE, i)
            dates.add(TeamPubDate(i, now.time))
            now.time = currDate
        }
        wv_date.setCyclic(false)
        wv_date.adapter = ArrayWheelAdapter(dates)
        wv_date.currentItem = 0
        // Changing the date or the slot clears the expiry hours, because the plus button's cap
        // depends on both wheels.
        wv_date.setOnItemSelectedListener(object : OnItemSelectedListener {
            /**
             * @param index 索引
             */
            override fun onItemSelected(index: Int) {
                tv_expire_hours?.text = ""
                expireHours = 0
            }

        })

        periods.add("上午")
        periods.add("下午")
        periods.add("晚上")
        periods.add("通宵")
        periods.add("一整天")
        wv_period.adapter = ArrayWheelAdapter(periods)
        wv_period.currentItem = 2
        wv_period.setOnItemSelectedListener(object : OnItemSelectedListener {
            /**
             * @param index 索引
             */
            override fun onItemSelected(index: Int) {
                tv_expire_hours?.text = ""
                expireHours = 0
            }

        })

        // Wheel index 0 stands for minPerson, so submit sends currentItem + 1 as the head count.
        wv_person.adapter = NumericWheelAdapter(minPerson, maxPerson)
        wv_person.currentItem = 0

        // The sex wheel holds a single entry, chosen by whether LocalDataCache.sex2 equals 2.
        sexes.add(if (LocalDataCache.sex2 == 2) "男" else "女")
        wv_sex.adapter = ArrayWheelAdapter(sexes)
        wv_sex.currentItem = 0
        wv_sex.setCyclic(false)
    }

    /**
     * Increased only up to the cap the plus button computes, and never lowered below 0. A value of
     * 0 is shown as an empty label.
     */
    private var expireHours = 0
    private val minPerson = 1
    private val maxPerson = 10
    private val dates = ArrayList<TeamPubDate>()
    private val periods = ArrayList<String>()
    private val sexes = ArrayList<String>()
    private val provinceNames = ArrayList<String>()
    private val cityNames = ArrayList<List<String>>()

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_select_city -> {
                showCityPicker()
            }
            R.id.ll_select_theme -> {
                // Request code 1 must match the case in onFragmentResult that reads the chosen
                // theme back.
                Router.getInstance().build("liudao://team/theme")
                        .setNavigator(FragmentRouter(this).setRequestCode(1)).navigate()
            }
            R.id.iv_hours_minus -> {
                if (0 != expireHours) {
                    --expireHours
                    tv_expire_hours.text = if (0 == expireHours) "" else expireHours.toString()
                }
            }
            // The cap is the slot's end hour, plus 24 for each day of date offset, minus the next
            // hour. For example, slot 0 on day 0 at 9:xx gives 12 - 10 = 2 hours. Slot 2 on day 1
            // at 22:xx gives 25 + 24 - 23 = 26, which is then limited to 24.
            R.id.iv_hours_plus -> {
                val now = Calendar.getInstance()
                var hour = now.get(Calendar.HOUR_OF_DAY)
                val hours = when (wv_period.currentItem) {
                    0 -> {
                        hour++
                        12 + (wv_date.currentItem * 24) - hour
                    }
                    1 -> {
                        hour++
                        18 + (wv_date.currentItem * 24) - hour
                    }
                    2 -> {
                        hour++
                        25 + (wv_date.currentItem * 24) - hour
                    }
                    3 -> {
                        hour++
                        31 + (wv_date.currentItem * 24) - hour
                    }
                    4 -> {
                        hour++
                        31 + (wv_date.currentItem * 24) - hour
                    }
                    else -> 0
                }
                val maxHours = if (hours > 24) 24 else hours
                // When the cap is zero or negative, the press does nothing, and a lower cap never
                // pulls down a count that is already higher.
                if (expireHours < maxHours) {
                    ++expireHours
                    tv_expire_hours.text = expireHours.toString()
                }
            }
            R.id.fl_team_hide -> {
                fl_team_hide.isSelected = !fl_team_hide.isSelected
            }
            // A team is rejected once the current hour reaches the slot's end hour. This uses the
            // same end hours and day offset as the plus button, but without the one-hour bump.
            R.id.btn_submit -> {
                val now = Calendar.getInstance()
                val hour = now.get(Calendar.HOUR_OF_DAY)
                val date = dates[wv_date.currentItem]
                val startHour = (wv_date.currentItem * 24)
                val invalid = when (wv_period.currentItem) {
                    0 -> hour >= startHour + 12
                    1 -> hour >= startHour + 18
                    2 -> hour >= startHour + 25
                    3 -> hour >= startHour + 31
                    4 -> hour >= startHour + 31
                    else -> false
                }
                if (invalid) {
                    UiUtils.showToast(mContext, "请选择有效的组队时间")
                    return
                }
                // The slot index is also sent 1-based (currentItem + 1).
                val personCount = wv_person.currentItem
                val finalRemark = et_team_remark.text.toString().trim()
                mActivity.showLoading()
                this@TeamPublishFragment.viewModel.releaseTeam((date as Date).formatCompactDate(),
                        wv_period.currentItem + 1,
                        personCount + 1,
                        1,
                        selectedCityId,
                        themeId,
                        expireHours,
                        finalRemark,
                        if (fl_team_hide.isSelected) 1 else 0)
            }
        }
    }

    /**
     * A null bundle or a missing "team_theme" entry leaves the current theme and its label
     * unchanged.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> {
                val menu = data?.getParcelable<TeamThemeEntity.Menu>("team_theme")
                if (null != menu) {
                    tv_select_theme.text = menu.name
                    themeId = menu.id
                }
            }
        }
    }

    /**
     * Adds this fragment to the router's map under its route path, keyed by meta.path, so an
     * existing entry for the same path is replaced.
     */
    class Route : RouteRegistry {
        override fun registerRoute(map: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.of(RouteType.FRAGMENT, TeamPublishFragment::class.java, "liudao://team/publish")
            map[meta.path] = meta
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The wheel listeners write to tv_expire_hours and expireHours, so they are detached
        // together with the view.
        wv_date.setOnItemSelectedListener(null)
        wv_period.setOnItemSelectedListener(null)
    }

    override fun onBackPressed(): Boolean {
        // A back press while the picker is showing only closes the picker and is consumed here.
        // Otherwise the base class handles it.
        if (null != cityPicker && cityPicker!!.isShowing) {
            cityPicker?.dismiss()
            return true
        }
        return super.onBackPressed()
    }

    companion object
}

/*
 * Builds and submits a team-event form: city, theme, date, time period, head count, gender, expiry
 * hours, a hide toggle and a remark. The city picker is created lazily. The first tap asks
 * EventP2PPresenter to fetch cities, and the picker is built and shown when provinceCities emits.
 * The theme comes back from EventThemeFragment through onFragmentResult. The submit button is
 * enabled only while both the city and theme labels hold text. The date and period wheels cap the
 * expiry counter, and submit rejects past slots before calling publish; the success and error
 * observers then end the loading state.
 */
package com.garlavo.liudao.ui.events

import android.os.Bundle
import android.view.View
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewUtils
import com.renvafen.utils.UiUtils
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.base.MVVMFragment
import com.garlavo.liudao.model.EventThemeEntity
import com.garlavo.liudao.model.ProvinceCityModel
import com.garlavo.liudao.model.TeamEventDate
import com.renvafen.pickerview.OptionsPickerView
import com.renvafen.pickerview.adapter.ArrayWheelAdapter
import com.renvafen.pickerview.adapter.NumericWheelAdapter
import com.renvafen.pickerview.listener.OnItemSelectedListener
import com.renvafen.utils.StringUtil
import com.renvafen.utils.ToastUtils
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import kotlinx.android.synthetic.main.fragment_event_publish.*
import java.util.Calendar

class EventPublishFragment : MVVMFragment(), View.OnClickListener {

    companion object

    /**
     * Stays null until the first provinceCities emission builds it. Until then, each tap on the
     * city row clears the lists and fetches again.
     */
    private var cityPicker: OptionsPickerView<String>? = null
    /**
     * Sent on submit. It is set from the application's stored id when that id is numeric, or from
     * the picker selection.
     */
    private var cityId: Int? = null
    private var themeId: Int? = null
    /**
     * Expiry counter, where 0 means none and shows empty text. Any date or period wheel selection
     * resets it, because its cap depends on both.
     */
    private var expireHours: Int = 0

    /**
     * Entry i holds the moment the wheels were built plus i days, for i from 0 to 29.
     */
    private val dates = arrayListOf<TeamEventDate>()
    private val periods = arrayListOf<String>()
    /**
     * Submit sends the person wheel index plus 1, which equals the shown count only while
     * minPerson is 1.
     */
    private val minPerson = 1
    private val maxPerson = 10
    private val sexes = arrayListOf<String>()

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // textChanges emits the current text on subscribe, so combineLatest produces an initial
        // state for the button as soon as both are subscribed.
        val selectCity = RxTextView.textChanges(tv_select_city)
        val selectTheme = RxTextView.textChanges(tv_select_theme)
        Observable.combineLatest(selectCity, selectTheme, InputValidator)
                .subscribe { enable -> btn_submit.isEnabled = enable }
        val city = LiuDaoApplication.instance?.cityName
        val id = LiuDaoApplication.instance?.cityId
        // Setting the prefilled city text also fires the validator, so a numeric stored id alone
        // does not enable submit; a theme is still needed.
        if (id != null && StringUtil.isNumber(id)) {
            cityId = Integer.parseInt(id)
            tv_select_city.text = city
        }
    }

    object InputValidator : BiFunction<CharSequence, CharSequence, Boolean> {
        override fun apply(t1: CharSequence, t2: CharSequence): Boolean {
            return t1.isNotEmpty() && t2.isNotEmpty()
        }
    }

    private fun showCityPicker() {
        hideSoftKeyboard()
        // A failed fetch leaves cityPicker null, so the next tap fetches again.
        if (cityPicker != null) {
            cityPicker?.show()
        } else {
            hostActivity.showLoading()
            // Cleared first because these same list instances are later handed to the picker in
            // onPresenterReady.
            provinces.clear()
            cities.clear()
            (mPresenter as EventP2PPresenter?)
                    ?.fetchCities(provinces, cities)
        }
    }

    private val cities = ArrayList<List<String>>()
    private val provinces = ArrayList<String>()

    private fun initWheelViews() {
        val calendar = Calendar.getInstance()
        val today = calendar.time
        for (index in 0 until 30) {
            // The calendar is reset to today after each pass, so offsets don't accumulate; index 3
            // gives today plus 3 days, not plus 6.
            calendar.add(Calendar.DAY_OF_MONTH, index)
            val date = calendar.time
            dates.add(TeamEventDate(index, date))
            calendar.time = today
        }
        wv_date.setCyclic(false)
        wv_date.setAdapter(ArrayWheelAdapter(dates))
        wv_date.setCurrentItem(0)
        wv_date.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                tv_expire_hours.text = ""
                expireHours = 0
            }
        })

        // Labels for morning, afternoon, evening, overnight and whole day. Their wheel index
        // drives the hour caps and the submit check, and index plus 1 is sent as the period.
        periods.add("上午")
        periods.add("下午")
        periods.add("晚上")
        periods.add("通宵")
        periods.add("一整天")
        wv_period.setAdapter(ArrayWheelAdapter(periods))
        // Defaults to the evening entry.
        wv_period.setCurrentItem(2)
        wv_period.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                tv_expire_hours.text = ""
                expireHours = 0
            }
        })

        wv_person.setAdapter(NumericWheelAdapter(minPerson, maxPerson))
        wv_person.setCurrentItem(0)

        // Holds a single entry chosen by whether userInfoTable.sex equals 2, so the wheel offers
        // no choice.
        sexes.add(if (LocalDataCache.userInfoTable.sex == 2) "男" else "女")
        wv_sex.setAdapter(ArrayWheelAdapter(sexes))
        wv_sex.setCurrentItem(0)
        wv_sex.setCyclic(false)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })
        // Must run before any click, because the plus and submit handlers index dates with
        // wv_date.currentItem.
        initWheelViews()
        ll_select_city.setOnClickListener(this)
        ll_select_theme.setOnClickListener(this)
        iv_hours_minus.setOnClickListener(this)
        iv_hours_plus.setOnClickListener(this)
        fl_event_hide.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_event_publish
    }

    override fun onBackPressedSupport(): Boolean {
        // While the picker is open, back only dismisses it and consumes the event.
        if (cityPicker != null && cityPicker!!.isShowing()) {
            cityPicker?.dismiss()
            return true
        }
        return super.onBackPressedSupport()
    }

    override fun createPresenter(): EventP2PPresenter {
        return EventP2PPresenter(context)
    }

    override fun onPresenterReady() {
        super.onPresenterReady();
        // Each observer hides the loading shown by showCityPicker or by submit.
        observe((mPresenter as EventP2PPresenter?)?.provinceCities,
                object : DataCallback<ProvinceCityModel> {
                    override fun onChanged(t: ProvinceCityModel?) {
                        hostActivity.hideLoading()
                        if (cityPicker == null) {
                            // Built only on the first emission. Its listener reads ids from the
                            // model t of that emission, and option3 is ignored because the picker
                            // has two levels.
                            cityPicker = OptionsPickerView(context)
                            cityPicker?.setCancelable(false)
                            cityPicker?.setPicker(provinces, cities, true)
                            cityPicker?.setCyclic(false, false, false)
                            cityPicker?.setOnOptionsSelectListener(object : OptionsPickerView.OnOptionsSelectListener {
                                override fun onOptionsSelect(option1: Int, option2: Int, option3: Int) {
                                    val text = cities[option1][option2]
                                    tv_select_city.text = text
                                    // Assumes cityIdList is indexed in parallel with cities, so
                                    // the same two indexes pick the id of the shown name.
                                    cityId = t?.cityIdList?.get(option1)?.get(option2)
                                }

                            })
                        }
                        cityPicker?.show()
                    }
                })
        observe((mPresenter as EventP2PPresenter?)?.publishSuccess, {
            hostActivity.hideLoading()
            UiUtils.showToast(context, "发布成功")
            pop()
        })

        observe((mPresenter as EventP2PPresenter?)?.errorMessage, { message: String ->
            hostActivity.hideLoading()
            UiUtils.showToast(context, message)
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_select_city -> {
                showCityPicker()
            }
            R.id.ll_select_theme -> {
                // Request code 1 is matched in onFragmentResult.
                startForResult(EventThemeFragment(), 1)
            }
            R.id.fl_event_hide -> {
                fl_event_hide.isSelected = !fl_event_hide.isSelected
            }
            R.id.iv_hours_minus -> {
                // Minus does nothing at zero, so the counter never goes negative.
                if (expireHours != 0) {
                    expireHours--
                    tv_expire_hours.text = if (expireHours == 0) "" else expireHours.toString()
                }
            }
            R.id.iv_hours_plus -> {
                val calendar = Calendar.getInstance()
                val now = calendar.time
                val currentHours = calendar.get(Calendar.HOUR_OF_DAY)
                val chooseDate = dates[wv_date.currentItem]
                val chooseHour = wv_period.currentItem
                // Long division truncates toward zero. Date index 0 is a few moments in the past,
                // giving 0; index 1 is just under 24 hours ahead, giving 23.
                val distance = ((chooseDate.time - now.time) / (60 * 60 * 1000)).toInt()
                // Hour offsets mark the end of each period relative to the chosen day
                var maxExpireHours = when (chooseHour) {
                    0 -> distance + 12 - (currentHours + 1)
                    1 -> distance + 18 - (currentHours + 1)
                    2 -> distance + 24 + 1 - (currentHours + 1)
                    3 -> distance + 24 + 7 - (currentHours + 1)
                    4 -> distance + 24 - (currentHours + 1)
                    else -> 0
                }
                // Example: on index 0, evening, at 15:xx, the cap is 0 + 24 + 1 - 16 = 9. On index
                // 1, whole day, the cap is 23 + 24 - 16 = 31, which is cut to 24.
                if (maxExpireHours > 24) {
                    maxExpireHours = 24
                }
                // The increment stops once expireHours reaches the cap. If the cap is zero or
                // negative, no press increments.
                if (expireHours < maxExpireHours) {
                    expireHours++
                    tv_expire_hours.text = expireHours.toString()
                }
            }
            R.id.btn_submit -> {
                val calendar = Calendar.getInstance()
                val now = calendar.time
                val currentHours = calendar.get(Calendar.HOUR_OF_DAY)
                val chooseDate = dates[wv_date.currentItem]
                val chooseHour = wv_period.currentItem
                val distance = ((chooseDate.time - now.time) / (60 * 60 * 1000)).toInt()
                // Example: on index 0, morning, at 13:xx, 13 >= 0 + 12, so the toast is shown and
                // nothing is published.
                val invalid = when (chooseHour) {
                    // Rejects the chosen slot when the current hour is already at or past the
                    // period's end. The period end offsets match the ones
                    // used for the plus button, without the next-hour adjustment.
                    0 -> currentHours >= distance + 12
                    1 -> currentHours >= distance + 18
                    2 -> currentHours >= distance + 24 + 1
                    3 -> currentHours >= distance + 24 + 7
                    4 -> currentHours >= distance + 24
                    else -> false
                }
                if (invalid) {
                    UiUtils.showToast(context, "请选择有效的组队时间")
                    return
                }
                // This is the wheel index, not the value shown; 1 is added when it is sent.
                val chooseNumber = wv_person.currentItem
                val remark = et_event_remark.text.toString()
                        .trim()
                // The loading is ended by either the publishSuccess or the errorMessage observer.
                hostActivity.showLoading()

                val presenter = mPresenter as EventP2PPresenter?
                presenter?.publish(ViewUtils.formatDate(chooseDate), chooseHour + 1, chooseNumber + 1,
                        1, cityId, themeId, expireHours, remark,
                        if (fl_event_hide.isSelected) 1 else 0)
            }
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data);
        when (requestCode) {
            1 -> {
                // If data is null or has no "event_theme" parcel, the current theme and its label
                // stay unchanged.
                val result = data?.getParcelable<EventThemeEntity.ThemeMenu>("event_theme")
                result?.let {
                    // Setting this label also fires the submit-enable validator.
                    tv_select_theme.text = it.getName()
                    themeId = it.getId()
                }
            }
        }
    }
}

/*
 * Lets the user pick a birth date on year, month and day wheels and sends it to LoginViewModel as
 * an eight-digit year-month-day string. initDatePicker fills the wheels from a fixed start date.
 * Listeners on the year and month wheels rebuild the day wheel's range and pull the chosen day
 * back into it. Submit shows a loading state, and either view-model LiveData observer clears it.
 */
package com.garlavo.liudao.ui.login

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.garlavo.liudao.R
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.parseSlashDate
import com.garlavo.liudao.ResourceIds.ViewIds
import com.garlavo.liudao.base.LifecycleFragment
import com.renvafen.pickerview.adapter.NumericWheelAdapter
import com.renvafen.pickerview.lib.WheelView
import com.renvafen.pickerview.listener.OnItemSelectedListener
import com.renvafen.utils.UiUtils
import java.util.Calendar

class SelectBirthdayFragment : LifecycleFragment<LoginViewModel>() {

    /**
     * Wheel positions are offsets from these bounds: year index 0 is 1970 and index 49 is 2019,
     * and month index 0 is month 1.
     */
    private val minYear = 1970
    private val maxYear = 2019
    private val minMonth = 1
    private val maxMonth = 12

    override fun getLayoutId() = R.layout.fragment_select_birthday

    private fun initDatePicker() {
        val now = Calendar.getInstance()
        // The start comes from a fixed date string, not the clock, so the wheels open on the same
        // day each time.
        now.time = "1990/06/15".parseSlashDate()
        val year = now.get(Calendar.YEAR)
        val month = now.get(Calendar.MONTH) // 0-11
        val day = now.get(Calendar.DAY_OF_MONTH)

        // Both lambdas take the one-based month as a string. isLongMonth matches the 31-day months
        // and isBigMonth the 30-day ones, so only February reaches the leap-year test.
        val isLongMonth = { month: String -> month in listOf("1", "3", "5", "7", "8", "10", "12") }

        val isBigMonth = { month: String -> month in listOf("4", "6", "9", "11") }

        requireView().findViewById<WheelView>(ViewIds.wv_year).adapter = NumericWheelAdapter(minYear, maxYear)// 设置"年"的显示数据
        requireView().findViewById<WheelView>(ViewIds.wv_year).setLabel(getString(R.string.picker_view_year))// 添加"年"
        // The month is zero-based from Calendar, so it is used as the wheel index directly; the
        // year becomes an offset, e.g. 1990 - 1970 = 20.
        requireView().findViewById<WheelView>(ViewIds.wv_year).currentItem = year - minYear// 初始化时显示的数据
        requireView().findViewById<WheelView>(ViewIds.wv_month).adapter = NumericWheelAdapter(minMonth, maxMonth)
        requireView().findViewById<WheelView>(ViewIds.wv_month).setLabel(getString(R.string.picker_view_month))
        requireView().findViewById<WheelView>(ViewIds.wv_month).currentItem = month// 初始化时显示的数据

        // 判断大小月及是否闰年,用来确定"日"的数据
        if (isLongMonth((month + 1).toString())) {
            requireView().findViewById<WheelView>(ViewIds.wv_day).adapter = NumericWheelAdapter(1, 31)
        } else if (isBigMonth((month + 1).toString())) {
            requireView().findViewById<WheelView>(ViewIds.wv_day).adapter = NumericWheelAdapter(1, 30)
        } else {
            // 闰年
            if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                // Leap rule: divisible by 4 and not by 100, or divisible by 400; 2000 gives
                // February 29 days, 2018 gives 28.
                requireView().findViewById<WheelView>(ViewIds.wv_day).adapter = NumericWheelAdapter(1, 29)
            } else {
                requireView().findViewById<WheelView>(ViewIds.wv_day).adapter = NumericWheelAdapter(1, 28)
            }
        }
        requireView().findViewById<WheelView>(ViewIds.wv_day).setLabel(getString(R.string.picker_view_day))
        // The day index is the day minus one, so the 15th sits at index 14.
        requireView().findViewById<WheelView>(ViewIds.wv_day).currentItem = day - 1

        // The year listener re-reads the month wheel, since a change of year only alters
        // February's length; this local year shadows the start year above.
        val listener = OnItemSelectedListener { index ->
            val year = index + minYear
            val currentMonth = requireView().findViewById<WheelView>(ViewIds.wv_month).currentItem + 1
            // Each branch installs the day adapter and yields its length, so maxDayOfMonth always
            // matches the new range.
            val maxDayOfMonth = when {
                isLongMonth(currentMonth.toString()) -> {
                    requireView().findViewById<WheelView>(ViewIds.wv_day).adapter = NumericWheelAdapter(1, 31);31
                }
                isBigMonth(currentMonth.toString()) -> {
                    requireView().findViewById<WheelView>(ViewIds.wv_day).adapter = NumericWheelAdapter(1, 30);30
                }
                year % 4 == 0 && year % 100 != 0 || year % 400 == 0 -> {
                    requireView().findViewById<WheelView>(ViewIds.wv_day).adapter = NumericWheelAdapter(1, 29);29
                }
                else -> {
                    requireView().findViewById<WheelView>(ViewIds.wv_day).adapter = NumericWheelAdapter(1, 28);28
                }
            }
            // The day index is kept unless it lies past the new last day. For example, the 31st
            // (index 30) on a 30-day month is clamped to index 29.
            if (requireView().findViewById<WheelView>(ViewIds.wv_day).currentItem > maxDayOfMonth - 1) {
                requireView().findViewById<WheelView>(ViewIds.wv_day).currentItem = maxDayOfMonth - 1
            }
        }

        // The month listener mirrors the year listener, but it takes the month from index and
        // reads the year from the year wheel.
        val listener1 = OnItemSelectedListener { index ->
            val currentMonth = index + 1
            val maxDayOfMonth = when {
                isLongMonth(currentMonth.toString()) -> {
                    requireView().findViewById<WheelView>(ViewIds.wv_day).adapter = NumericWheelAdapter(1, 31);31
                }
                isBigMonth(currentMonth.toString()) -> {
                    requireView().findViewById<WheelView>(ViewIds.wv_day).adapter = NumericWheelAdapter(1, 30);30
                }
                else -> {
                    // The year is rebuilt from the wheel offset: index 30 gives 2000, which passes
                    // the divisible-by-400 test.
                    val isCurrentLeapYear = (requireView().findViewById<WheelView>(ViewIds.wv_year).currentItem + minYear) % 4 == 0
                            && (requireView().findViewById<WheelView>(ViewIds.wv_year).currentItem + minYear) % 100 != 0
                            || (requireView().findViewById<WheelView>(ViewIds.wv_year).currentItem + minYear) % 400 == 0
                    if (isCurrentLeapYear) {
                        requireView().findViewById<WheelView>(ViewIds.wv_day).adapter = NumericWheelAdapter(1, 29);29
                    } else {
                        requireView().findViewById<WheelView>(ViewIds.wv_day).adapter = NumericWheelAdapter(1, 28);28
                    }
                }
            }
            // Picking February in 2019 while the 30th (index 29) is shown moves the day to index
            // 27, the 28th.
            if (requireView().findViewById<WheelView>(ViewIds.wv_day).currentItem > maxDayOfMonth - 1) {
                requireView().findViewById<WheelView>(ViewIds.wv_day).currentItem = maxDayOfMonth - 1
            }
        }

        // The listeners are attached only after all three wheels are set up, so the setup above
        // does not run through them. The day wheel needs no listener.
        requireView().findViewById<WheelView>(ViewIds.wv_year).setOnItemSelectedListener(listener)
        requireView().findViewById<WheelView>(ViewIds.wv_month).setOnItemSelectedListener(listener1)
    }

    /**
     * Turns wheel indices into year, two-digit month and two-digit day; indices 20, 5 and 14 give
     * "19900615".
     */
    private fun getSelectedBirthday(): String {
        val sb = StringBuffer()

        // 获取"年"的值
        val yearValue = requireView().findViewById<WheelView>(ViewIds.wv_year).currentItem + minYear
        val monthValue = requireView().findViewById<WheelView>(ViewIds.wv_month).currentItem + 1
        val dayValue = requireView().findViewById<WheelView>(ViewIds.wv_day).currentItem + 1

        sb.append(yearValue)
                .append(if (monthValue < 10) "0$monthValue" else monthValue.toString())
                .append(if (dayValue < 10) "0$dayValue" else dayValue.toString())

        return sb.toString()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<WheelView>(ViewIds.wv_year).setOnItemSelectedListener(null)
        requireView().findViewById<WheelView>(ViewIds.wv_month).setOnItemSelectedListener(null)
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        // The loading state shown on submit is cleared in initView by either observer.
        requireView().findViewById<Button>(ViewIds.btn_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mActivity.showLoading()
                viewModel.updateBirthday(getSelectedBirthday())
            }
        })
        initDatePicker()
    }


    override fun initView() {
        // Any event ignores its value, ends loading and hands the stored login step to
        // LoginStepNavigator.
        viewModel.eventLiveData.observe(this, object : Observer<Any> {
            override fun onChanged(value: Any?) {
                mActivity.dismissLoading()
                LoginStepNavigator.navigateInFragment(LocalDataCache.loginStep, mActivity, this@SelectBirthdayFragment)
            }
        })

        // A message from the view model ends loading and is shown as a toast.
        viewModel.messageLiveData.observe(this, object : Observer<String?> {
            override fun onChanged(value: String?) {
                value as String?
                mActivity.dismissLoading()
                UiUtils.showToast(mContext, value)
            }
        })
    }
}

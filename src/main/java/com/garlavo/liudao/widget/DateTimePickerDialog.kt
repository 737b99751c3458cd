/*
 * Shows a bottom sheet with three wheels (day, hour, ten-minute step) and reports the chosen
 * moment as epoch milliseconds. build() must run before show(), because it creates the dialog and
 * wires the cancel and confirm buttons. Each show() refills the wheel lists from the current time.
 * Confirm joins the day, hour and minute labels into one string and parses it back with a single
 * pattern.
 */
package com.garlavo.liudao.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.formatCompactDate
import com.garlavo.liudao.model.TeamP2PPubDate
import com.renvafen.pickerview.adapter.ArrayWheelAdapter
import com.renvafen.widget.BaseDialog
import kotlinx.android.synthetic.main.dialog_team_p2p_date.view.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DateTimePickerDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    interface OnTimeSelectListener {
        fun onTimeSelected(time: Long)
    }

    private var listener: OnTimeSelectListener? = null

    /**
     * The wheels index into these lists, so the wheel positions and the list contents must stay in
     * step.
     */
    private val days = arrayListOf<TeamP2PPubDate>()
    private val hours = arrayListOf<String>()
    private val minutes = arrayListOf<String>()

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_dialog_cancel -> dismiss()
            R.id.tv_dialog_confirm -> {
                dismiss()
                // The wheels are read after dismiss(); their positions stay available in
                // contentView.
                val day = contentView.wv_day.currentItem
                val date = days[day]

                val year = date.formatCompactDate()

                val hourIndex = contentView.wv_hour.currentItem
                val hour = hours[hourIndex]
                val minIndex = contentView.wv_min.currentItem
                val min = minutes[minIndex]

                // The joined text must match this pattern: compact date, then "H时", then "mm分".
                val format = SimpleDateFormat("yyyyMMddHH时mm分", Locale.getDefault())
                var timeMillis: Long
                try {
                    val d1 = format.parse(year + hour + min)
                    timeMillis = d1.time
                } catch (e: Exception) {
                    // If parsing fails, the listener still fires, but with 0.
                    timeMillis = 0L
                    e.printStackTrace()
                }
                // Null when setListener was not called, in which case the choice is dropped.
                listener?.onTimeSelected(timeMillis)
            }
        }
    }

    fun setListener(timeListener: OnTimeSelectListener?): DateTimePickerDialog {
        this.listener = timeListener
        return this
    }

    override fun getLayoutId() = R.layout.dialog_team_p2p_date

    fun setTitle(title: String?): DateTimePickerDialog {
        contentView.findViewById<TextView>(R.id.tv_dialog_title).text = title
        return this
    }

    fun setSubtitle(subtitle: String?, clickListener: View.OnClickListener?): DateTimePickerDialog {
        val tvSubTitle = contentView.findViewById<TextView>(R.id.tv_dialog_subtitle)
        tvSubTitle.text = subtitle

        // Any subtitle click runs the caller's listener and then dismisses the dialog.
        tvSubTitle.setOnClickListener {
            clickListener?.onClick(it)
            dialog.dismiss()
        }
        return this
    }

    fun build(): DateTimePickerDialog {
        // 设置响应事件
        contentView.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener(this)

        // The sheet style is applied here; the window is then pinned bottom-left at full width.
        dialog = Dialog(context, R.style.ActionSheetDialogStyle)
        dialog.setContentView(contentView)
        dialog.window?.run {
            setGravity(Gravity.BOTTOM or Gravity.START)
            attributes = attributes.apply {
                x = 0
                y = 0
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        return this
    }

    override fun show() {
        super.show()
        // The wheels are rebuilt after the base show() so that the times match the moment the
        // sheet opens.
        initWheels()
    }

    private fun initWheels() {
        days.clear()
        hours.clear()
        minutes.clear()
        // 日期，23 点之后从明天开始
        val c = Calendar.getInstance()
        val defaultValue = c.time
        val hour = c.get(Calendar.HOUR_OF_DAY)

        // From 23:00 onward the list starts at tomorrow, since no later slot remains today.
        for (i in (if (hour == 23) 1 else 0)..29) {
            c.add(Calendar.DAY_OF_MONTH, i)
            days.add(TeamP2PPubDate(i, c.time))
            // Resetting after each add makes every entry an offset from now rather than a running
            // sum. For example, at i=3 the entry is now plus 3 days.
            c.time = defaultValue
        }

        contentView.wv_day.isCyclic = false
        contentView.wv_day.adapter = ArrayWheelAdapter(days)
        contentView.wv_day.setOnItemSelectedListener {
            hours.clear()
            // Only today's entry is cut off at the next hour. When hour is 23, item 0 is already
            // tomorrow, so it gets all 24 hours.
            if (contentView.wv_day.currentItem == 0) {
                for (i in if (hour == 23) {
                    0..23
                } else {
                    hour + 1..23
                }) {
                    hours.add("$i" + "时")
                }
                contentView.wv_hour.adapter = ArrayWheelAdapter(hours)
            } else {
                for (i in 0..23) {
                    hours.add("$i" + "时")
                }
                contentView.wv_hour.adapter = ArrayWheelAdapter(hours)
            }
            // Moving to the first hour keeps the old position from pointing past a shorter list.
            contentView.wv_hour.currentItem = 0
        }

        // 小时
        for (i in if (hour == 23) {
            0..23
        } else {
            // At 14:xx, today offers 15时 to 23时, which is 9 entries.
            hour + 1..23
        }) {
            hours.add("$i" + "时")
        }
        contentView.wv_hour.isCyclic = false
        contentView.wv_hour.adapter = ArrayWheelAdapter(hours)

        // 分钟
        minutes.add("00分")
        minutes.add("10分")
        minutes.add("20分")
        minutes.add("30分")
        minutes.add("40分")
        minutes.add("50分")

        contentView.wv_min.isCyclic = false
        contentView.wv_min.adapter = ArrayWheelAdapter(minutes)
    }
}

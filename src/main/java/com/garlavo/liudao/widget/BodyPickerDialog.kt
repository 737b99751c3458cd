/*
 * Shows a sheet anchored to the bottom edge with two numeric wheels, height 140–200 cm and weight
 * 40–100 kg, and hands the chosen pair to a listener on confirm. initDialog must run first: it
 * looks up the wheels and buttons in the inflated layout and builds the window. show then fills
 * the wheels and preselects values from the cached user profile. Each wheel holds an offset from
 * its minimum, so both setting and reading a value add or subtract minHeight or minWeight.
 */
package com.garlavo.liudao.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.renvafen.pickerview.adapter.NumericWheelAdapter
import com.renvafen.pickerview.lib.WheelView
import com.renvafen.utils.RegexUtils
import com.renvafen.widget.BaseDialog

/**
 * 身高体重选择
 */
class BodyPickerDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    override fun onClick(view: View) {
        when(view.id){
            R.id.tv_dialog_cancel -> dismiss2()
            R.id.tv_dialog_confirm -> {
                dismiss2()
                // The wheel index is an offset from the start of the range, so index 30 becomes
                // 140 + 30 = 170 cm; a missing wheel falls back to the minimum.
                val height = minHeight + (heightWheel?.getCurrentItem() ?: 0)
                val weight = minWeight + (weightWheel?.getCurrentItem() ?: 0)
                selectListener?.onHeightWeightSelected(height, weight)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_select_body
    }

    fun initDialog(): BodyPickerDialog {
        heightWheel = contentView.findViewById(R.id.wv_height)
        weightWheel = contentView.findViewById(R.id.wv_weight)

        contentView.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener(this)

        dialog = Dialog(context, R.style.ActionSheetDialogStyle)
        dialog.setContentView(contentView)

        val window = dialog.window
        if (null != window) {
            // Bottom-start gravity with zero offsets and full width stretches the sheet across the
            // bottom edge of the screen.
            window.setGravity(Gravity.START or Gravity.BOTTOM)
            val params = window.attributes
            params.x = 0
            params.y = 0
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = params
        }

        return this

    }

    private var heightWheel: WheelView? = null
    private var weightWheel: WheelView? = null

    private var selectListener: OnBodySelectedListener? = null

    // 身高范围
    private val minHeight = 140
    private val maxHeight = 200
    // 体重范围
    private val minWeight = 40
    private val maxWeight = 100

    fun setSelectListener(listener: OnBodySelectedListener?) : BodyPickerDialog {
        selectListener = listener
        return this
    }

    override fun show() {
        super.show()

        // 设置默认值
        val userInfo = LocalDataCache.userInfoEntity
        var defaultHeight = 0
        // Only a value that passes RegexUtils.isNumeric is parsed; anything else, or no cached
        // profile, leaves 0, which show treats as no value.
        userInfo?.height?.takeIf { RegexUtils.isNumeric(it) }?.let {
            defaultHeight = it.toInt()
        }

        var defaultWeight = 0
        userInfo?.weight?.takeIf { RegexUtils.isNumeric(it) }?.let {
            defaultWeight = it.toInt()
        }

        // A zero height falls back to 170, and a zero weight falls back to the bottom of the
        // range, 40 kg.
        setWheelValues(defaultHeight.takeIf { it != 0 }?: 170, defaultWeight.takeIf { it != 0 }?: minWeight)
    }

    /**
     * The adapters are rebuilt on every call, and then each default is turned into an index;
     * weight 65 gives index 65 − 40 = 25.
     */
    private fun setWheelValues(defaultHeight: Int, defaultWeight: Int) {
        heightWheel?.let {
            it.setAdapter(NumericWheelAdapter(minHeight, maxHeight))
        }
        heightWheel?.setLabel("cm")
        heightWheel?.setCurrentItem(defaultHeight - minHeight)

        weightWheel?.let {
            it.setAdapter(NumericWheelAdapter(minWeight, maxWeight))
        }
        weightWheel?.setLabel("kg")
        weightWheel?.setCurrentItem(defaultWeight - minWeight)
    }

    interface OnBodySelectedListener {
        fun onHeightWeightSelected(height: Int, weight: Int)
    }
}

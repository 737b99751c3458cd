/*
 * Shows a sheet at the bottom of the screen with four wheels (skin color, shoe size, cup size and
 * clothing size) and reports the selection to a listener on confirm. initDialog must run first to
 * find the wheels and build the window. Each show then rebuilds the option lists and resets every
 * wheel to its preset default, so choices are not kept between showings. Three wheels index into
 * string lists held as fields. The shoe-size wheel is numeric and stores an offset from 36.
 */
package com.garlavo.liudao.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.garlavo.liudao.R
import com.renvafen.pickerview.adapter.ArrayWheelAdapter
import com.renvafen.pickerview.adapter.NumericWheelAdapter
import com.renvafen.pickerview.lib.WheelView
import com.renvafen.widget.BaseDialog

/**
 * 尺寸选择（肤色、鞋码、罩杯、尺码)
 */
class SizePickerDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    override fun onClick(view: View) {
        when(view.id){
            R.id.tv_dialog_cancel -> dismiss2()
            R.id.tv_dialog_confirm -> {
                dismiss2()

                // List wheels map their index straight into the backing list, so index 2 on the
                // clothing wheel gives "L"; the shoe wheel adds its offset instead, so index 1
                // gives 37.
                val skinColor = skinColors.get(skinColorWheel?.getCurrentItem() ?: 0)
                val shoeSize = minShoeSize + (shoeSizeWheel?.getCurrentItem() ?: 0)
                val cupSize = cupSizes.get(cupSizeWheel?.getCurrentItem() ?: 0)
                val clothingSize = clothingSizes.get(clothingSizeWheel?.getCurrentItem() ?: 0)

                selectListener?.onSizeSelected(skinColor, shoeSize, cupSize, clothingSize)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_select_size
    }

    fun initDialog(): SizePickerDialog {
        skinColorWheel = contentView.findViewById(R.id.wv_skin_color)
        shoeSizeWheel = contentView.findViewById(R.id.wv_shoe_size)
        cupSizeWheel = contentView.findViewById(R.id.wv_cup_size)
        clothingSizeWheel = contentView.findViewById(R.id.wv_clothing_size)

        contentView.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener(this)

        dialog = Dialog(context, R.style.ActionSheetDialogStyle)
        dialog.setContentView(contentView)

        val window = dialog.window
        if (null != window) {
            window.setGravity(Gravity.START or Gravity.BOTTOM)
            val params = window.attributes
            params.x = 0
            params.y = 0
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = params
        }

        return this
    }

    private var skinColorWheel: WheelView? = null
    private var shoeSizeWheel: WheelView? = null
    private var cupSizeWheel: WheelView? = null
    private var clothingSizeWheel: WheelView? = null

    private var selectListener: OnSizeSelectedListener? = null

    /**
     * These lists are shared by the adapters and onClick. They are empty until initWheelData fills
     * them during show.
     */
    private val skinColors: MutableList<String> = ArrayList()
    private val cupSizes: MutableList<String> = ArrayList()
    private val clothingSizes: MutableList<String> = ArrayList()

    // 鞋码范围
    private val minShoeSize = 36
    private val maxShoeSize = 42

    fun setSelectListener(listener: OnSizeSelectedListener?) : SizePickerDialog {
        selectListener = listener
        return this
    }

    private fun initWheelData() {
        // Clearing the list first stops repeated show calls from appending duplicate entries.
        skinColors.clear()
        skinColors.add("正常")
        skinColors.add("白皙")
        skinColors.add("古铜色")
        skinColorWheel?.adapter = ArrayWheelAdapter(skinColors)
        // Every list wheel starts at index 1, its second entry: here the second skin color, and
        // later "B" for cup and "M" for clothing.
        skinColorWheel?.currentItem = 1

        shoeSizeWheel?.adapter = NumericWheelAdapter(minShoeSize, maxShoeSize)
        // The default of 37 becomes index 37 − 36 = 1.
        shoeSizeWheel?.currentItem = 37 - minShoeSize

        cupSizes.clear()
        cupSizes.add("A")
        cupSizes.add("B")
        cupSizes.add("C")
        cupSizes.add("D")
        cupSizes.add("E")
        cupSizes.add("F")
        cupSizes.add("G")
        cupSizeWheel?.adapter = ArrayWheelAdapter(cupSizes)
        cupSizeWheel?.currentItem = 1

        clothingSizes.clear()
        clothingSizes.add("S")
        clothingSizes.add("M")
        clothingSizes.add("L")
        clothingSizes.add("XL")
        clothingSizes.add("XXL")
        clothingSizeWheel?.adapter = ArrayWheelAdapter(clothingSizes)
        clothingSizeWheel?.currentItem = 1
    }

    override fun show() {
        // The wheel data is loaded after super.show on every call, and this is what resets all
        // four wheels to their defaults.
        super.show()

        // 初始化wheel数据
        initWheelData()
    }

    interface OnSizeSelectedListener {
        fun onSizeSelected(skinColor: String, shoeSize: Int, cupSize: String, clothingSize: String)
    }
}

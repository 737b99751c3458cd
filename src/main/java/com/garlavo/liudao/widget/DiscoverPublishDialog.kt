/*
 * Builds a bottom-anchored, full-width action sheet with up to three publish choices and a cancel
 * option, and passes the chosen one to a PublishActionListener. Callers chain setType and
 * setListener, then call builder(), which wires the four text views to onClick and stores a styled
 * Dialog in dialog, and finally call show(). Each show() hides or reveals the break and team
 * choices from the application's display config. It also plays an animation decoded from a raw
 * resource on the icon that type selects. A dismiss listener registered in the same call destroys
 * that animation's drawable.
 */
package com.garlavo.liudao.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.support.rastermill.FrameSequence
import android.support.rastermill.FrameSequenceDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.setVisible
import com.renvafen.widget.BaseDialog

class DiscoverPublishDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    /**
     * Selects which icon gets the animation in show(): 1 is dynamic, 2 is break and 3 is team. Any
     * other value animates no icon. The default is 1.
     */
    private var type = 1

    private var listener: PublishActionListener? = null

    /**
     * Every publish choice dismisses the sheet before calling the listener. With a null listener,
     * a tap only closes the sheet.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_dialog_cancel -> dismiss()
            R.id.tv_dynamic_publish -> {
                dismiss()
                listener?.onDynamicPublish()
            }
            R.id.tv_break_publish -> {
                dismiss()
                listener?.onBreakPublish()
            }
            R.id.tv_team_publish -> {
                dismiss()
                listener?.onTeamPublish()
            }
        }
    }

    override fun getLayoutId(): Int {

        return R.layout.dialog_discover_publish
    }

    fun setType(type: Int): DiscoverPublishDialog {
        this.type = type
        return this
    }

    fun setListener(listener: PublishActionListener?): DiscoverPublishDialog {
        this.listener = listener
        return this
    }


    /**
     * Call this before show() so that the four click handlers are attached.
     */
    fun builder(): DiscoverPublishDialog {
        view.findViewById<TextView>(R.id.tv_dynamic_publish).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_break_publish).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_team_publish).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener(this)
        val dialog = Dialog(context, R.style.ActionSheetDialogStyle)
        dialog.setContentView(view)
        //获取Dialog所在的窗体
        val dialogWindow = dialog.window
        //设置Dialog从窗体底部弹出
        dialogWindow?.setGravity(Gravity.BOTTOM or Gravity.START)
        //获得窗体的属性
        val lp = dialogWindow?.attributes

        // Zero offsets with BOTTOM or START gravity pin the sheet to the bottom-left corner, and
        // the MATCH_PARENT width then stretches it across the whole screen.
        lp?.x = 0 //设置x坐标
        lp?.y = 0 //设置y坐标

        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        dialogWindow?.attributes = lp
        this.dialog = dialog
        return this
    }

    override fun show() {
        super.show()
        val config = LiuDaoApplication.instance.appConfig
        val display = config?.display
        // A choice is shown only when its display flag is exactly 1. A null config or display
        // hides both, which leaves only the dynamic choice and cancel.
        view.findViewById<TextView>(R.id.tv_break_publish).setVisible(display != null && display.ice == 1)
        view.findViewById<TextView>(R.id.tv_team_publish).setVisible(display != null && display.team == 1)
        try {
            // The stream is decoded again on every show(). If decoding or drawable creation
            // throws, the catch only logs it, so no icon animates and no dismiss listener is set
            // during this show.
            val sequence = FrameSequence.decodeStream(context.resources.openRawResource(R.raw.discover_publish))
            val drawable = FrameSequenceDrawable(sequence)
            when (type) {
                1 -> {
                    view.findViewById<ImageView>(R.id.iv_dynamic_publish).setImageDrawable(drawable)
                }
                2 -> {
                    view.findViewById<ImageView>(R.id.iv_break_publish).setImageDrawable(drawable)
                }
                3 -> {
                    view.findViewById<ImageView>(R.id.iv_team_publish).setImageDrawable(drawable)
                }
            }
            // Destroys this show's drawable when the sheet closes. This also happens when type is
            // outside 1 to 3 and the drawable was never displayed.
            setOnDismissListener(DrawableDismissListener(drawable))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface PublishActionListener {
        fun onDynamicPublish()
        fun onBreakPublish()
        fun onTeamPublish()
    }

    private class DrawableDismissListener(private val drawable: FrameSequenceDrawable) : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface) {
            drawable.destroy()
        }
    }
}

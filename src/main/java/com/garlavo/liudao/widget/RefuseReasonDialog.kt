/*
 * Bottom-sheet dialog for choosing or typing a refusal reason, which is passed to RefuseListener.
 * Callers chain setRefuseReasons, setRefuseListener and buildDialog; buildDialog routes the three
 * buttons to onClick and creates the InputDialog. Two panels share the body: a list of preset
 * reasons (ll_select_reason) and a free-text editor (ll_edit_reason). Which panel is visible
 * decides what confirm checks and returns, and whether the back button closes the dialog or goes
 * back to the list.
 */
package com.garlavo.liudao.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.RefuseReasonAdapter
import com.garlavo.liudao.model.entity.TeamP2PListEntity
import com.garlavo.liudao.setVisible
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.utils.UiUtils
import com.renvafen.widget.CustomDialog
import com.renvafen.widget.CustomDialog.InputDialog
import kotlinx.android.synthetic.main.dialog_team_p2p_refuse.view.*

class RefuseReasonDialog(context: Context) : CustomDialog(context), View.OnClickListener {

    private var listener: RefuseListener? = null
    // Text of the checked list reason; it stays null when no reasons were given, so confirm on the
    // list panel then shows a toast.
    private var selectedText: String? = null
    // Starts at 0 to match the first reason, which setRefuseReasons preselects.
    private var selectedIndex: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.dialog_team_p2p_refuse
    }

    fun setRefuseListener(listener: RefuseListener?): RefuseReasonDialog {
        this.listener = listener
        return this
    }

    fun setRefuseReasons(reasons: ArrayList<TeamP2PListEntity.RefuseReason>?): RefuseReasonDialog {
        // New RefuseReason objects are built, so changing isSelected here never touches the
        // caller's list.
        val datas = ArrayList<TeamP2PListEntity.RefuseReason>()
        reasons?.indices?.forEach {
            val reason = reasons[it]
            datas.add(TeamP2PListEntity.RefuseReason(reason.id, reason.text, reason.isSelected))
        }
        // Preselects the first reason; with null or empty input nothing is selected.
        if (datas.isNotEmpty()) {
            val reason = datas[0]
            reason.isSelected = true
            selectedText = reason.text
        }
        setupReasonList(datas)
        return this
    }

    private fun setupReasonList(reasons: ArrayList<TeamP2PListEntity.RefuseReason>) {
        val mAdapter = RefuseReasonAdapter(context, reasons, R.layout.recycler_item_p2p_refuse_reason)
        view.rv_refuse_reason.layoutManager = LinearLayoutManager(context)
        view.rv_refuse_reason.adapter = mAdapter
        mAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Tapping the row that is already checked changes nothing.
                if (selectedIndex == position) return
                val reason = mAdapter.getItem(position) as TeamP2PListEntity.RefuseReason
                // Unchecks the previous row found through selectedIndex, then checks the tapped
                // one. For example, with index 0 checked, tapping row 2 unchecks 0, checks 2, and
                // sets selectedIndex to 2 and selectedText to row 2's text.
                var selected = mAdapter.getItem(selectedIndex) as TeamP2PListEntity.RefuseReason
                selected.isSelected = false
                reason.isSelected = true

                mAdapter.notifyDataSetChanged()

                selectedText = reason.text
                selectedIndex = position
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_title_back -> {
                // On the list panel, back closes the dialog. On the editor panel it hides the
                // keyboard, and 100 ms later shows the list again and restores the close icon.
                if (view.ll_select_reason.visibility == View.VISIBLE) {
                    dismiss()
                } else {
                    val dialog = dialog
                    if (dialog is InputDialog) {
                        dialog.hideKeyboard()
                    }
                    view.postDelayed({
                        view.iv_title_back.setImageResource(R.drawable.ic_dialog_close_dark)
                        view.ll_select_reason.setVisible(true)
                        view.ll_edit_reason.setVisible(false)
                    }, 100L)
                }
            }

            // Switches to the editor, shows the back-arrow icon and opens the keyboard on the text
            // field.
            R.id.tv_reason_edit -> {
                view.iv_title_back.setImageResource(R.drawable.ic_dialog_back_dark)
                view.ll_select_reason.setVisible(false)
                view.ll_edit_reason.setVisible(true)
                val dialog = dialog
                if (dialog is InputDialog) {
                    dialog.showKeyboard(view.et_refuse_reason)
                }
            }

            R.id.tv_dialog_confirm -> {
                val reason = view.et_refuse_reason.text.toString().trim()
                // Each panel is checked only for its own input: a missing list choice, or typed
                // text that is blank after trimming.
                if (view.ll_select_reason.visibility == View.VISIBLE && selectedText == null) {
                    UiUtils.showToast(context, "请输入拒绝理由")
                    return
                }

                if (view.ll_edit_reason.visibility == View.VISIBLE && reason.isEmpty()) {
                    UiUtils.showToast(context, "请输入拒绝理由")
                    return
                }

                dismiss()
                // Returns selectedText from the list panel or the trimmed typed text from the
                // editor, e.g. "  busy " becomes "busy". The dialog is dismissed before the
                // listener runs.
                listener?.onRefuse(if (view.ll_select_reason.visibility == View.VISIBLE) selectedText else reason)
            }
        }
    }

    fun buildDialog(): RefuseReasonDialog {
        view.iv_title_back.setOnClickListener(this)
        view.tv_dialog_confirm.setOnClickListener(this)
        view.tv_reason_edit.setOnClickListener(this)

        dialog = InputDialog(context, R.style.ActionSheetDialogStyle)
        dialog.setContentView(view)
        // Pins the sheet to the bottom-left corner with zero offset and full width.
        dialog.window?.apply {
            setGravity(Gravity.START or Gravity.BOTTOM)
            val lp = attributes
            lp.x = 0
            lp.y = 0
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes = lp
        }
        return this
    }

    interface RefuseListener {
        fun onRefuse(reason: String?)
    }
}

/*
 * Bottom-anchored input dialog for writing a comment or reply, whose title doubles as a checkbox
 * for private, anonymous or private-message options. Callers chain the setters, then call
 * buildDialog to wire up the views and window, then call show, which sets the title text and
 * selection from the flags and restores any saved draft. Tapping the title toggles one flag, and
 * confirm passes the trimmed text and the privacy codes to the OnReplyListener. Text left in the
 * input when the dialog is dismissed is kept in savedDraft for the next instance.
 */
package com.garlavo.liudao.widget

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.genderPronoun
import com.renvafen.utils.UiUtils
import com.renvafen.widget.BaseDialog

class CommentReplyDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    interface OnReplyListener {
        fun onReply(content: String, privacyType: Int?, privacyMessage: Int?)
    }

    /**
     * Only changes the wording of the empty-input toast and whether the fallback title is set when
     * no option applies.
     */
    private var isReply: Boolean = false
    private var replyListener: OnReplyListener? = null
    private var contentInput: EditText? = null
    private var titleView: TextView? = null
    private var targetUserId: Int? = null

    /**
     * The Enabled flags and privateMessageOnly decide which option the title toggles, and the
     * Checked flags hold its state. privateMessageChecked starts false and changes only when the
     * title is tapped.
     */
    private var privateEnabled: Boolean = false
    private var privateChecked: Boolean = false
    private var anonymousEnabled: Boolean = false
    private var anonymousChecked: Boolean = false
    private var privateMessageOnly: Boolean = false
    private var privateMessageChecked: Boolean = false

    companion object {
        // Unsent input kept between dialog instances
        var savedDraft: String? = null
    }

    override fun getLayoutId(): Int = R.layout.dialog_comment_reply

    fun setReplyListener(replyListener: OnReplyListener?): CommentReplyDialog {
        this.replyListener = replyListener
        return this
    }

    fun setTargetUserId(userId: Int?): CommentReplyDialog {
        this.targetUserId = userId
        return this
    }

    /** Every caller hands in the replied-to user's sex, which the pronouns are chosen by. */
    fun setTargetSex(sex: Int?): CommentReplyDialog = setTargetUserId(sex)

    /**
     * Writes straight to the input, so it has no effect if called before buildDialog has found
     * that view.
     */
    fun setHint(hint: String): CommentReplyDialog {
        contentInput?.hint = hint
        return this
    }

    fun setReplyMode(isReply: Boolean): CommentReplyDialog {
        this.isReply = isReply
        return this
    }

    fun setAnonymousMode(enabled: Boolean, checked: Boolean): CommentReplyDialog {
        anonymousEnabled = enabled
        anonymousChecked = checked
        return this
    }

    fun setPrivateEnabled(enabled: Boolean): CommentReplyDialog {
        privateEnabled = enabled
        return this
    }

    fun setPrivateChecked(checked: Boolean): CommentReplyDialog {
        privateChecked = checked
        return this
    }

    fun setPrivateMessageOnly(enabled: Boolean): CommentReplyDialog {
        privateMessageOnly = enabled
        return this
    }

    /**
     * Must run before show, because it sets titleView and contentInput, which show and onClick
     * use, and it creates the dialog.
     */
    fun buildDialog(): CommentReplyDialog {
        titleView = contentView.findViewById(R.id.tv_dialog_title)
        contentInput = contentView.findViewById(R.id.et_comment_content)
        contentView.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener(this)
        titleView?.setOnClickListener(this)
        dialog = BaseDialog.KeyboardDialog(context, R.style.InputDialogStyle)
        dialog.setContentView(contentView)
        val window = dialog.window
        if (window != null) {
            // Anchors the window to the bottom-left corner and stretches it to full width.
            window.setGravity(Gravity.START or Gravity.BOTTOM)
            val lp = window.attributes
            lp.x = 0 // 新位置X坐标
            lp.y = 0 // 新位置Y坐标
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = lp
        }
        return this
    }

    fun getDialogView(): View = contentView

    override fun show() {
        super.show()
        // The checkbox drawable appears only when some option can be toggled.
        if (privateEnabled || anonymousEnabled || privateMessageOnly) {
            titleView?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_red_selector, 0, 0, 0)
        }
        // For example, privateChecked with privateMessageOnly set leaves the title unselected
        // unless anonymousChecked is also true.
        titleView?.isSelected = (privateChecked && !privateMessageOnly) || anonymousChecked

        val pronoun: String = genderPronoun(targetUserId)

        // The first match wins. A checked private option beats anonymous, and anonymousChecked
        // alone still shows its text when anonymous is not enabled. A reply with no option keeps
        // the layout's own title.
        if (privateEnabled && privateChecked) {
            titleView?.text = "私密评论"
        } else if (anonymousEnabled) {
            titleView?.text = String.format("同时对%1\$s公开我的身份", pronoun)
        } else if (anonymousChecked) {
            titleView?.text = String.format("你已对%1\$s解除过匿名", pronoun)
        } else if (privateMessageOnly) {
            titleView?.text = "私密留言，评论后可见"
        } else if (!isReply) {
            titleView?.text = "你的评论仅冒泡作者可见"
        }

        // Restores the draft and puts the cursor at its end.
        if (savedDraft != null) {
            contentInput?.setText(savedDraft)
            contentInput?.setSelection(savedDraft?.length ?: 0)
        }
        // On any dismiss the trimmed input becomes the shared draft, and an empty input clears it.
        setOnDismissListener { di ->
            val content = contentInput?.text.toString().trim()
            savedDraft = if (content.isNotEmpty()) content else null
        }
        if (Build.VERSION.SDK_INT >= 28) {
            contentInput?.requestFocus()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_dialog_cancel -> dismiss()
            R.id.tv_dialog_confirm -> {
                val content = contentInput?.text.toString().trim()
                // Blank or whitespace-only input keeps the dialog open and shows a toast worded
                // according to isReply.
                if (content.isEmpty()) {
                    UiUtils.showToast(context, if (isReply) "请输入回复内容" else "请输入评论内容")
                    return
                }
                dismiss()

                // privacyType is 3 when anonymous, else 2 when private, else null; anonymous wins
                // if both are checked.
                replyListener?.onReply(content,
                        if (anonymousChecked) 3 else if (privateChecked) 2 else null,
                        if (privateMessageChecked) 1 else null)
            }
            R.id.tv_dialog_title -> {
                // Each tap toggles only one flag, checked in the order privateMessageOnly, then
                // anonymousEnabled, then privateEnabled. A toast appears only when the anonymous
                // or private option turns on.
                if (privateMessageOnly) {
                    privateMessageChecked = !privateMessageChecked
                    titleView?.isSelected = privateMessageChecked
                } else if (anonymousEnabled) {
                    anonymousChecked = !anonymousChecked
                    titleView?.isSelected = anonymousChecked

                    if (anonymousChecked) {
                        UiUtils.showToast(context, "对${genderPronoun(targetUserId)}解除匿名的提醒会以私聊发送")
                    }
                } else if (privateEnabled) {
                    privateChecked = !privateChecked
                    titleView?.isSelected = privateChecked

                    if (privateChecked) {
                        UiUtils.showToast(context, "身份和内容仅评论对象可见")
                    }
                }
            }
        }
    }
}

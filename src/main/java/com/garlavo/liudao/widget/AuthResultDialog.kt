/*
 * Shows the result of avatar and album verification in a dialog with a title, two status rows, an
 * optional tip line and one or two buttons. build() looks up the child views from the base class's
 * view into nullable fields, then wraps that view in a Dialog about 84% of the screen wide. It
 * must run before the setters, because until then the fields are null and most setters quietly do
 * nothing through their null checks and safe calls. Each setter returns this so calls can be
 * chained, and each click handler closes the window through the dialog field that build()
 * assigned.
 */
package com.garlavo.liudao.widget

import android.app.Dialog
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.setVisible
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UiUtils
import com.renvafen.widget.BaseDialog

class AuthResultDialog(context: Context) : BaseDialog(
    context
) {

    /**
     * Child views are filled in by build() and stay null until then, which is why the setters
     * check them or reach them through safe calls.
     */
    private var titleView: TextView? = null

    private var avatarStatusLayout: LinearLayout? = null
    private var avatarImage: ImageView? = null
    private var avatarTagImage: ImageView? = null
    private var avatarStatusText: TextView? = null

    private var albumStatusLayout: LinearLayout? = null
    private var albumCoverImage: ImageView? = null
    private var albumTagImage: ImageView? = null
    private var albumStatusText: TextView? = null

    private var tipsText: TextView? = null

    private var positiveButton: Button? = null
    private var negativeButton: Button? = null


    override fun getLayoutId(): Int {
        return R.layout.dialog_ai_auth_result
    }

    fun skipAvatarIndex(i: Int): AuthResultDialog = this

    fun skipAlbumIndex(i: Int): AuthResultDialog = this


    /**
     * Binds the child views, hides the negative button and creates the window. Calling it again
     * creates a new Dialog and replaces the earlier one in the dialog field.
     */
    fun build(): AuthResultDialog {
        titleView = view.findViewById(R.id.tv_dialog_title)
        avatarStatusLayout = view.findViewById(R.id.ll_auth_avatar_status)
        avatarImage = view.findViewById(R.id.iv_user_avatar)
        avatarTagImage = view.findViewById(R.id.iv_auth_avatar_tag)
        avatarStatusText = view.findViewById(R.id.tv_auth_avatar_status)
        albumStatusLayout = view.findViewById(R.id.ll_auth_album_status)
        albumCoverImage = view.findViewById(R.id.iv_album_cover)
        albumTagImage = view.findViewById(R.id.iv_auth_album_tag)
        albumStatusText = view.findViewById(R.id.tv_auth_album_status)
        tipsText = view.findViewById(R.id.tv_auth_tips)
        positiveButton = view.findViewById(R.id.btn_dialog_positive)
        negativeButton = view.findViewById(R.id.btn_dialog_negative)
        // 8 is View.GONE, so only the positive button shows unless setNegativeButton later makes
        // this one visible again.
        negativeButton?.visibility = 8
        dialog = Dialog(context, R.style.AlertDialogStyle)
        // The width is 84% of the screen width, truncated by toInt. On a 1080-pixel-wide screen,
        // 1080 * 0.84 = 907.2 gives 907. The height follows the content.
        dialog!!.setContentView(
            view, ViewGroup.LayoutParams(
                (ScreenUtils.getScreenWidth(context) * 0.84f).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        return this
    }

    /**
     * Makes the title visible even when title is null, which leaves the title shown with empty
     * text.
     */
    fun setTitle(title: String?): AuthResultDialog {
        titleView?.setVisible(true)
        titleView?.text = title
        return this
    }

    //0待审核，1通过,2不通过
    fun setAvatarStatusText(type: Int): AuthResultDialog {
        // Any code outside 0 to 2, such as -1 or 3, falls to the else text, which says the avatar
        // is awaiting verification.
        if (avatarStatusText != null) {
            avatarStatusText?.text = when (type) {
                0 -> "头像认证中"
                1 -> "头像已认证"
                2 -> "头像认证失败"
                else -> "头像待认证"
            }
        }
        return this
    }

    /**
     * Loads url into the avatar image through UiUtils' round-transform loader, passing the default
     * avatar drawable as its resource argument.
     */
    fun setAvatarUrl(url: String?): AuthResultDialog {
        UiUtils.loadImageWithRoundTransform(
            context,
            avatarImage,
            url,
            R.drawable.ic_user_avatar_default
        )
        return this
    }

    /**
     * Shows or hides the whole avatar status row. It has no effect before build() has bound the
     * layout.
     */
    fun setAvatarStatusVisible(visible: Boolean): AuthResultDialog {
        if (avatarStatusLayout != null) {
            avatarStatusLayout?.setVisible(visible)
        }
        return this
    }

    /**
     * Works like setAvatarUrl, but for the album cover, with the placeholder photo drawable as its
     * resource argument.
     */
    fun setAlbumCoverUrl(coverUrl: String?): AuthResultDialog {
        UiUtils.loadImageWithRoundTransform(
            context,
            albumCoverImage,
            coverUrl,
            R.drawable.list_item_place_photo
        )
        return this
    }


    /**
     * Only the visibility of the tip line depends on visible. The text and the click handler are
     * set either way.
     */
    fun setTips(visible: Boolean, onClickListener: View.OnClickListener? = null): AuthResultDialog {
        val text = "没通过？试试更新面容记录"
        // The tip has 12 characters, so the span runs from 12 - 6 = 6 to 12 and colors exactly its
        // last six characters. Changing the text means the 6 must change to match.
        // EXCLUSIVE_INCLUSIVE makes text appended at the end join the colored part.
        val spanText = SpannableStringBuilder(text)
        //设置可点击“文本”部分的字符样式
        spanText.setSpan(
            CharacterStyle.wrap(ForegroundColorSpan(context.resources.getColor(R.color.blue))),
            text.length - 6,
            text.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        tipsText?.setVisible(visible)
        tipsText?.text = spanText
        // The whole tip line is clickable, not just the colored part. The caller's listener runs
        // first, and then the dialog closes.
        tipsText?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onClickListener?.onClick(view)
                dialog!!.dismiss()
            }
        })
        return this
    }

    /**
     * Picks the album tag icon from the same 0, 1, 2 codes as the status text. Any other value
     * shows the empty tag.
     */
    fun setAlbumTagStatus(type: Int): AuthResultDialog {
        if (albumTagImage != null) {
            val drawableId =
                when (type) {
                    0 -> R.drawable.ic_auth_wait_tag
                    1 -> R.drawable.ic_auth_pass_tag
                    2 -> R.drawable.ic_auth_fail_tag
                    else -> R.drawable.ic_auth_empty_tag
                }
            albumTagImage?.setImageResource(drawableId)
        }
        return this
    }

    //0待审核，1通过,2不通过
    fun setAvatarTagStatus(type: Int): AuthResultDialog {
        // Uses the same code-to-icon mapping as setAlbumTagStatus, but applies it to the avatar
        // tag.
        if (avatarTagImage != null) {
            val drawableId =
                when (type) {
                    0 -> R.drawable.ic_auth_wait_tag
                    1 -> R.drawable.ic_auth_pass_tag
                    2 -> R.drawable.ic_auth_fail_tag
                    else -> R.drawable.ic_auth_empty_tag
                }
            avatarTagImage?.setImageResource(drawableId)
        }
        return this
    }

    //0待审核，1通过,2不通过
    fun setAlbumStatusText(type: Int): AuthResultDialog {
        // Codes other than 0 to 2 fall to the else text, which says the album is awaiting
        // verification.
        if (albumStatusText != null) {
            albumStatusText?.text = when (type) {
                0 -> "相册认证中"
                1 -> "相册已认证"
                2 -> "相册认证失败"
                else -> "相册待认证"
            }
        }

        return this
    }

    /**
     * Sets the label and a handler that runs the caller's listener, if one was given, and then
     * dismisses. With a null listener, a click just closes the dialog.
     */
    fun setPositiveButton(
        positiveText: String?,
        onClickListener: View.OnClickListener? = null
    ): AuthResultDialog {
        if (positiveButton != null) {
            positiveButton?.text = positiveText
        }
        positiveButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onClickListener?.onClick(view)
                dialog!!.dismiss()
            }
        })
        return this
    }

    /**
     * Reverses the hiding done in build() so the button appears, then sets its label and a handler
     * that runs the listener and dismisses.
     */
    fun setNegativeButton(
        negativeText: String?,
        onClickListener: View.OnClickListener? = null
    ): AuthResultDialog {
        if (negativeButton != null) {
            negativeButton?.visibility = View.VISIBLE
        }
        if (negativeButton != null) {
            negativeButton?.text = negativeText
        }
        negativeButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onClickListener?.onClick(view)
                dialog!!.dismiss()
            }
        })
        return this
    }
}

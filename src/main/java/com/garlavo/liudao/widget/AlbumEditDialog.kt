/*
 * Shows a bottom sheet for entering an album description next to an avatar and an optional
 * snapshot image. initViews must run first: it finds the views, routes both buttons to onClick and
 * subscribes a DescriptionWatcher to the edit text. The watcher keeps the confirm button and the
 * character counter in step with each change. The chained setters fill the avatar, the text and
 * the snapshot visibility. Confirming hands the trimmed, non-blank text to the DescriptionListener
 * and then dismisses.
 */
package com.garlavo.liudao.widget

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.R
import com.garlavo.liudao.setVisible
import com.renvafen.utils.UiUtils
import com.renvafen.widget.BaseDialog
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import io.reactivex.functions.Consumer

class AlbumEditDialog(context: Context): BaseDialog(context), View.OnClickListener {
    /**
     * These stay null until initViews runs, so setDescription and setSnapVisible called earlier
     * change nothing.
     */
    private var avatarView: ImageView? = null
    private var snapView: ImageView? = null
    private var descEdit: EditText? = null
    private var callback: DescriptionListener? = null

    fun initViews(): AlbumEditDialog {
        val proxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 7931, arrayOfNulls<Class<*>>(0), AlbumEditDialog::class.java)
        if(proxyResult.isSupported) {
            return proxyResult.result as AlbumEditDialog
        } else {
            avatarView = view.findViewById(R.id.iv_album_avatar)
            snapView = view.findViewById(R.id.iv_album_snapchat)
            descEdit = view.findViewById(R.id.et_album_desc)
            val tvInputCount = view.findViewById<TextView>(R.id.tv_input_count)
            val btnDialogPositive = view.findViewById<Button>(R.id.btn_dialog_positive)
            view.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener(this)
            btnDialogPositive.setOnClickListener(this)
            // RxBinding's textChanges emits the current text on subscribe, so the counter and the
            // button are set before the first keystroke. An empty box starts at 0/30 with the
            // button disabled. If descEdit is null, a detached EditText is observed instead.
            RxTextView.textChanges(descEdit ?: EditText(context)).subscribe(DescriptionWatcher(btnDialogPositive, tvInputCount))
            dialog = BaseDialog.KeyboardDialog(context, R.style.InputDialogStyle)
            dialog.setContentView(view)
            dialog.window?.run {
                val params = attributes
                setGravity(8388627 or Gravity.BOTTOM)
                params.x = 0
                params.y = 0
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                attributes = params
            }
            return this
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_album_add_edit
    }

    fun setCallback(callback: DescriptionListener?): AlbumEditDialog {
        this.callback = callback
        return this
    }

    fun setDescription(desc: String?): AlbumEditDialog {
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>(desc), this, changeQuickRedirect, false, 7934, arrayOf<Class<*>>(String::class.java), AlbumEditDialog::class.java)
        if(proxyResult.isSupported) {
            return proxyResult.result as AlbumEditDialog
        } else {
            // Setting the text goes through the watcher, so the counter and the button update as
            // well. The cursor then moves to the end, for example position 5 for "hello".
            descEdit?.run {
                setText(desc)
            }
            descEdit?.run {
                this.setSelection(descEdit?.length()?:0)
            }
            return this
        }
    }

    fun loadAvatar(avatar: String?): AlbumEditDialog {
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>(avatar), this, changeQuickRedirect, false, 7932, arrayOf<Class<*>>(String::class.java), AlbumEditDialog::class.java)
        if(proxyResult.isSupported) {
            return proxyResult.result as AlbumEditDialog
        } else {
            UiUtils.loadImageWithCropTransform(context, avatarView, avatar, R.drawable.list_item_place_photo, 4)
            return this
        }
    }

    fun setSnapVisible(visible: Boolean): AlbumEditDialog {
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>((if (visible) 1 else 0).toByte()), this, changeQuickRedirect, false, 7933, arrayOf<Class<*>>(java.lang.Boolean.TYPE), AlbumEditDialog::class.java)
        if(proxyResult.isSupported) {
            return proxyResult.result as AlbumEditDialog
        } else {
            snapView?.run {
                setVisible(visible)
            }
            return this
        }
    }

    override fun show() {
        if(!PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 7935, arrayOfNulls<Class<*>>(0), Void.TYPE).isSupported) {
            super.show()
            // Focus is requested only on Android 9 (P) and above; on older versions the edit text
            // gets no explicit focus here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                descEdit?.run {
                    requestFocus()
                }
            }
        }
    }

    override fun onClick(v: View) {
        if(!PatchProxy.proxy(arrayOf<Any?>(v), this, changeQuickRedirect, false, 7936, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
            when(v.id) {
                R.id.tv_dialog_cancel -> dismiss2()
                R.id.btn_dialog_positive -> {
                    // Whitespace-only input trims to empty, so it shows a toast and leaves the
                    // dialog open, even though the watcher enabled the button for that text.
                    val content = descEdit?.text.toString().trim()
                    if(content.isEmpty()) {
                        UiUtils.showToast(context, "请填写描述")
                    } else {
                        // The callback may be null, in which case confirming only closes the
                        // dialog; when it is set, it runs before dismissal.
                        callback?.onConfirm(content)
                        // close
                        dismiss2()
                    }
                }
            }
        }
    }

    interface DescriptionListener {
        fun onConfirm(description: String)
    }

    /**
     * Consumer for the text-change stream; it holds only the two views it updates, not the dialog.
     */
    class DescriptionWatcher(private val btnDialogPositive: Button, private val tvInputCount: TextView): Consumer<Any> {
        @Throws(Exception::class)
        override fun accept(charSequence: Any) {
            if(!PatchProxy.proxy(arrayOf<Any?>(charSequence), this, changeQuickRedirect, false, 7937, arrayOf<Class<*>>(Any::class.java), Void.TYPE).isSupported) {
                // The cast relies on the stream emitting CharSequence values, as textChanges does.
                updateCounter(charSequence as CharSequence)
            }
        }

        fun updateCounter(text: CharSequence) {
            // Example: "abc" enables the button and sets the counter to 3/30. The count is the raw
            // length, so spaces count too.
            if(!PatchProxy.proxy(arrayOf<Any?>(text), this, changeQuickRedirect, false, 7938, arrayOf<Class<*>>(CharSequence::class.java), Void.TYPE).isSupported) {
                // can submit
                btnDialogPositive.isEnabled = text.isNotEmpty()
                // update count
                tvInputCount.text = String.format("%1\$s/30", text.length)
            }
        }

        companion object {
            @JvmField var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    companion object {
        @JvmField var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

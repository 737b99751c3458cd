/*
 * build anchors the sheet to the bottom at full width and wires the camera, album and cancel rows.
 * setTipsVisible and setListener are chained setters whose results are read only when a row is
 * tapped.
 */
package com.garlavo.liudao.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.garlavo.liudao.R
import com.renvafen.widget.BaseDialog

/**
 * The sheet that asks where an avatar comes from: the camera or the albums (UploadPhotoListener), with a
 * tip line some callers show, and cancel. Each choice closes the sheet.
 */
class UploadPhotoDialog(context: Context) : BaseDialog(context) {

    interface UploadPhotoListener {
        fun onCameraClick()
        fun onAlbumClick()
    }

    private var listener: UploadPhotoListener? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_upload_photo
    }

    fun build(): UploadPhotoDialog {
        dialog = Dialog(context, R.style.AlertDialogStyle)
        dialog.setContentView(view)
        dialog.window?.apply {
            setGravity(Gravity.BOTTOM)
            // The window attributes are reassigned so the full-width change is applied to the
            // window.
            attributes = attributes.apply { width = WindowManager.LayoutParams.MATCH_PARENT }
        }
        view.findViewById<View>(R.id.tv_photo_camera).setOnClickListener {
            // Dismissed before the callback, so the sheet is already closing when the listener
            // opens a camera or album screen.
            dialog.dismiss()
            listener?.onCameraClick()
        }
        view.findViewById<View>(R.id.tv_photo_album).setOnClickListener {
            dialog.dismiss()
            listener?.onAlbumClick()
        }
        // Cancel only dismisses; the listener is not told.
        view.findViewById<View>(R.id.tv_dialog_cancel).setOnClickListener { dialog.dismiss() }
        return this
    }

    fun setTipsVisible(visible: Boolean): UploadPhotoDialog {
        view.findViewById<View>(R.id.tv_photo_tips).visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setListener(listener: UploadPhotoListener?): UploadPhotoDialog {
        this.listener = listener
        return this
    }
}

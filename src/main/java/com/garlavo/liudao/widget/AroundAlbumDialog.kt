/*
 * Builds a dialog that shows a title, a grid of albums and a positive button, through chained
 * setters that each return the same instance. create() makes the platform Dialog, sizes it to 84%
 * of screen width and puts the BaseDialog contentView in it. The setters write into that
 * contentView. The positive button's click handler dismisses the dialog made by create(), so
 * create() must have run before any click. setAlbumList hands one AlbumAdapter3 to both the span
 * lookup and the item decoration, so column widths and side gaps are chosen from the same item
 * count. All methods but getLayoutId first ask PatchProxy whether a loaded patch handles them; if
 * it does, the patch's result is returned and the body is skipped.
 */
package com.garlavo.liudao.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.AlbumAdapter3
import com.garlavo.liudao.model.entity.UserHomeEntity
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.ScreenUtils
import com.renvafen.widget.BaseDialog
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class AroundAlbumDialog(context: Context) : BaseDialog(context) {

    override fun getLayoutId() = R.layout.dialog_around_album_tip

    fun setTitle(title: CharSequence): AroundAlbumDialog {
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>(title), this, changeQuickRedirect, false, 7971, arrayOf<Class<*>>(CharSequence::class.java), AroundAlbumDialog::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as AroundAlbumDialog
        }
        contentView.findViewById<TextView>(R.id.tv_dialog_title).text = title
        return this
    }

    fun setPositiveButton(text: String, listener: View.OnClickListener?): AroundAlbumDialog {
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>(text, listener), this, changeQuickRedirect, false, 7973, arrayOf<Class<*>>(String::class.java, View.OnClickListener::class.java), AroundAlbumDialog::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as AroundAlbumDialog
        }
        contentView.findViewById<Button>(R.id.btn_dialog_positive).text = text
        // The caller's listener runs first and the dialog is dismissed afterwards, whatever the
        // listener does. A null listener just dismisses.
        contentView.findViewById<Button>(R.id.btn_dialog_positive)
                .setOnClickListener { view ->
                    if (PatchProxy.proxy(arrayOf<Any?>(view), this, changeQuickRedirect, false, 7976, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                        return@setOnClickListener
                    }
                    listener?.onClick(view)
                    dialog.dismiss()
                }
        return this
    }

    fun setAlbumList(albumList: ArrayList<UserHomeEntity.AlbumInfo>): AroundAlbumDialog {
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>(albumList), this, changeQuickRedirect, false, 7972, arrayOf<Class<*>>(ArrayList::class.java), AroundAlbumDialog::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as AroundAlbumDialog
        }
        val rvAroundAlbum = contentView.findViewById<RecyclerView>(R.id.rv_around_album)
        val adapter = AlbumAdapter3(context, albumList, R.layout.recycler_item_around_album3)
        // Six spans divide evenly into thirds and halves, which lets AlbumSpanSizeLookup hand out
        // 2, 3 or 6 spans with nothing left over in a row.
        val mManagerLayout = GridLayoutManager(context, 6)
        mManagerLayout.spanSizeLookup = AlbumSpanSizeLookup(adapter)
        rvAroundAlbum.layoutManager = mManagerLayout
        rvAroundAlbum.addItemDecoration(AlbumItemDecoration(adapter))
        rvAroundAlbum.adapter = adapter
        return this
    }

    // Six grid columns: three items per row, two per row, or one full-width item.
    class AlbumSpanSizeLookup(private val aroundAlbumAdapter: AlbumAdapter3) : GridLayoutManager.SpanSizeLookup() {

        /**
         * Returns the same span for every position, chosen only from the adapter's item count.
         * With 5 items each gets 2 of 6 spans, giving a row of three and then a row of two. With 1
         * item, or none, the span is 6.
         */
        override fun getSpanSize(position: Int): Int {
            val proxyResult = PatchProxy.proxy(arrayOf<Any?>(position), this, changeQuickRedirect, false, 7974, arrayOf<Class<*>>(Int::class.java), Int::class.java)
            return if (proxyResult.isSupported) {
                proxyResult.result as Int
            } else {
                when {
                    aroundAlbumAdapter.itemCount >= 3 -> 2
                    aroundAlbumAdapter.itemCount == 2 -> 3
                    else -> 6
                }
            }
        }

        companion object {
            // Set by the Robust hotfix framework when a patch is loaded.
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    /**
     * Gives each album cell side gaps that match the span mode. Cells three to a row get equal
     * gaps on both sides, a pair gets its gap on the inner sides only, and a single full-width
     * item gets none.
     */
    class AlbumItemDecoration(private val adapter: AlbumAdapter3) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if (PatchProxy.proxy(arrayOf<Any?>(outRect, view, parent, state), this, changeQuickRedirect, false, 7975, arrayOf<Class<*>>(Rect::class.java, View::class.java, RecyclerView::class.java, RecyclerView.State::class.java), Void.TYPE).isSupported) {
                return
            }
            // The layout position decides which side of a pair gets the gap.
            val position = parent.getChildLayoutPosition(view)
            val outSpace = ScreenAdapter.adaptWidth(10)
            // In three-per-row mode both sides get outSpace, so neighbouring cells end up 2 ×
            // outSpace apart.
            if (adapter.itemCount >= 3) {
                outRect.left = outSpace
                outRect.right = outSpace
            } else if (adapter.itemCount == 2) {
                // For two items, the even (left) item gets space on its right and the odd (right)
                // item gets space on its left, each 1.2 × outSpace truncated. If outSpace were 25,
                // that is 30 px per side and 60 px between them.
                if (position % 2 == 0) {
                    outRect.right = (outSpace * 1.2f).toInt()
                } else {
                    outRect.left = (outSpace * 1.2f).toInt()
                }
            } else {
                // A single item keeps zero side offsets, so it fills its full-width span.
                outRect.left = 0
                outRect.right = 0
            }
        }

        companion object {
            // Set by the Robust hotfix framework when a patch is loaded.
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    fun create(): AroundAlbumDialog {
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 7970, arrayOf<Class<*>>(), AroundAlbumDialog::class.java)
        if (proxyResult.isSupported) {
            return proxyResult.result as AroundAlbumDialog
        }
        dialog = Dialog(context, R.style.AlertDialogStyle)
        // Width is 84% of the screen width, truncated: a 1080 px wide screen gives 907 px. Height
        // follows the content.
        dialog.setContentView(contentView, ViewGroup.LayoutParams((ScreenUtils.getScreenWidth(context) * 0.84f).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT))
        return this
    }

    companion object {
        // Set by the Robust hotfix framework when a patch is loaded.
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

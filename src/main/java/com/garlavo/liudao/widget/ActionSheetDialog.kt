/*
 * Builds a bottom share sheet. initViews finds the grid and cancel button, creates the Dialog and
 * seeds four share entries. The builder-style setters attach at most one entity of each kind and
 * an optional listener. The grid adapter is built only in show(), so items passed to addMenuItem
 * before show appear after the four share entries. A tap either turns a share icon into a style
 * number and opens the matching share dialog for each entity that was set, or hands the icon
 * resource to the listener. In both cases the sheet is dismissed first.
 */
package com.garlavo.liudao.widget

import android.app.Dialog
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.MenuAdapter
import com.garlavo.liudao.model.entity.BreakListEntity
import com.garlavo.liudao.model.entity.DynamicListEntity
import com.garlavo.liudao.model.entity.TeamListEntity
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.fragmentation.BaseActivity
import com.renvafen.widget.BaseDialog
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class ActionSheetDialog(context: Context): BaseDialog(context) {
    /**
     * Null until initViews runs; while it is null the ?. calls in setupMenu attach neither layout
     * manager nor adapter.
     */
    private var menuView: RecyclerView? = null

    /**
     * Each entity that is non-null gets its own share dialog on a share tap, so setting two of
     * them opens two dialogs.
     */
    private var dynamicEntity: DynamicListEntity? = null
    private var breakEntity: BreakListEntity? = null
    private var teamEntity: TeamListEntity? = null
    private var listener: MenuItemListener? = null
    /**
     * Menu entries in display order: initViews appends the four share entries, addMenuItem appends
     * more, and show() hands this list to a fresh adapter.
     */
    private val menuItems = ArrayList<MenuItem>()

    /**
     * Must run before show() and the other view-backed calls, because it assigns menuView and
     * dialog.
     */
    fun initViews(): ActionSheetDialog {
        val proxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 7920, arrayOfNulls<Class<*>>(0), ActionSheetDialog::class.java)
        // When PatchProxy reports the call as supported, its result is returned and the body below
        // is skipped; the same pattern guards every method here.
        if(proxyResult.isSupported) {
            return proxyResult.result as ActionSheetDialog
        } else {
            menuView = view.findViewById(R.id.rv_discover_menu)
            view.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if(!PatchProxy.proxy(arrayOf<Any?>(v), this, changeQuickRedirect, false, 7929, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                        dismiss2()
                    }

                }
            })
            // The Dialog is created before the window is adjusted, since dialog.window is what
            // receives the gravity and width below.
            dialog = Dialog(context, R.style.ActionSheetDialogStyle)
            dialog.setContentView(view)
            // init menu items
            menuItems.add(MenuItem(R.drawable.btn_share_friend_circle, "朋友圈"))
            menuItems.add(MenuItem(R.drawable.btn_share_wechat, "微信好友"))
            menuItems.add(MenuItem(R.drawable.btn_share_qq, "QQ好友"))
            menuItems.add(MenuItem(R.drawable.btn_share_qzone, "QQ空间"))
            // Pins the window to the bottom edge at full screen width with zero offsets; if window
            // is null the defaults stay.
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
        return R.layout.dialog_action_sheet_menu
    }

    fun setDynamicEntity(dynamicEntity: DynamicListEntity?): ActionSheetDialog {
        this.dynamicEntity = dynamicEntity
        return this
    }

    fun setBreakEntity(breakEntity: BreakListEntity?): ActionSheetDialog {
        this.breakEntity = breakEntity
        return this
    }

    fun setTeamEntity(teamEntity: TeamListEntity?): ActionSheetDialog {
        this.teamEntity = teamEntity
        return this
    }

    /**
     * to add menu item
     */
    fun addMenuItem(menu: MenuItem): ActionSheetDialog {
        // Items added after initViews come after the share entries; with the default four, the
        // first added item takes the fifth cell, the start of the second grid row.
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>(menu), this, changeQuickRedirect, false, 7921, arrayOf<Class<*>>(MenuItem::class.java), ActionSheetDialog::class.java)
        if(proxyResult.isSupported) {
            return proxyResult.result as ActionSheetDialog
        } else {
            menuItems.add(menu)
            return this
        }
    }

    /**
     * The listener is only told about taps on entries whose image is not one of the four share
     * icons.
     */
    fun setListener(listener: MenuItemListener?): ActionSheetDialog {
        this.listener = listener
        return this
    }

    /**
     * Runs on every show(), so each display builds a new adapter and layout manager over the
     * current contents of menuItems.
     */
    private fun setupMenu(items: ArrayList<MenuItem>) {
        if(!PatchProxy.proxy(arrayOf<Any?>(items), this, changeQuickRedirect, false, 7923, arrayOf<Class<*>>(ArrayList::class.java), Void.TYPE).isSupported) {
            val adapter = MenuAdapter(context, items, R.layout.recycler_item_discover_menu)
            // Four columns, so the four default share entries fill exactly one row.
            val manager = GridLayoutManager(context, 4)
            menuView?.run {
                layoutManager = manager
            }
            menuView?.adapter = adapter
            adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    if(!PatchProxy.proxy(arrayOf<Any?>(view, position), this, changeQuickRedirect, false, 7930, arrayOf<Class<*>>(View::class.java, Int::class.java), Void.TYPE).isSupported) {
                        val menu = adapter.getItem(position)
                        // share icons map to a share type, other menus go to the listener
                        val styleValue = when(menu.image) {
                            R.drawable.btn_share_friend_circle -> 1
                            R.drawable.btn_share_wechat -> 2
                            R.drawable.btn_share_qq -> 3
                            R.drawable.btn_share_qzone -> 4
                            else -> {
                                listener?.onItemSelected(menu.image)
                                0
                            }
                        }
                        // Dismissal happens before any share dialog opens, for share taps and
                        // listener taps alike.
                        dismiss2()
                        // Share dialogs open only for a style above 0 and when the context is a
                        // BaseActivity; otherwise the tap only closes the sheet.
                        if(styleValue > 0 && context is BaseActivity) {
                            dynamicEntity?.run {
                                ShareDynamicDialog(context).setMode(styleValue).setEntity(this).show()
                            }
                            breakEntity?.run {
                                BreakShareView(context).setStyle(styleValue).setEntity(this).show()
                            }
                            teamEntity?.run {
                                ShareTeamDialog(context).setStyle(styleValue).setTeam(this).show()
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * The sheet is shown first and the menu is set up after it, so the grid reflects whatever
     * menuItems holds at the moment of each show.
     */
    override fun show() {
        if(!PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 7922, arrayOfNulls<Class<*>>(0), Void.TYPE).isSupported) {
            super.show()
            setupMenu(menuItems)
        }
    }

    interface MenuItemListener {
        fun onItemSelected(image: Int)
    }

    /**
     * Equality and hash use both image and title, so two entries with the same icon and different
     * titles differ, while the tap handler branches on image alone.
     */
    class MenuItem(val image: Int, val title: String?) {
        override fun equals(other: Any?): Boolean {
            val proxyResult = PatchProxy.proxy(arrayOf<Any?>(other), this, changeQuickRedirect, false, 7928, arrayOf<Class<*>>(Any::class.java), Boolean::class.java)
            if(proxyResult.isSupported) {
                return proxyResult.result as Boolean
            } else if(this === other) {
                return true
            } else if(other !is MenuItem) {
                return false
            } else {
                val a = other as MenuItem?
                return if(image == a!!.image && title == a.title) true else false
            }
        }

        override fun hashCode(): Int {
            val proxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 7927, arrayOfNulls<Class<*>>(0), Int::class.java)
            if(proxyResult.isSupported) {
                return proxyResult.result as Int
            } else {
                // Example: image 5 with a null title gives 5 * 31 + 0 = 155; a null title
                // contributes 0, which agrees with equals treating two null titles as equal.
                var result = image
                result = result * 31 + (title?.hashCode()?:0)
                return result
            }
        }

        override fun toString(): String {
            val proxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 7926, arrayOfNulls<Class<*>>(0), String::class.java)
            if(proxyResult.isSupported) {
                return proxyResult.result as String
            } else {
                return "MenuItem(image=$image" + ", title=" + title + ")"
            }
        }

        companion object {
            /**
             * Passed to every PatchProxy call made by MenuItem.
             */
            @JvmField var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    companion object {
        @JvmField var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

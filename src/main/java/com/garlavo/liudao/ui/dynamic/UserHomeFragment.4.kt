package com.garlavo.liudao.ui.dynamic

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.ViewUtils
import com.garlavo.liudao.adapter.AuthAdapter
import com.garlavo.liudao.adapter.HomeDynamicAdapter
import com.garlavo.liudao.base.MVVMFragment
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.AppConfigEntity
import com.garlavo.liudao.model.entity.AuthStatusEntity
import com.garlavo.liudao.model.entity.DynamicListEntity
import com.garlavo.liudao.model.entity.PrivilegeUseEntity
import com.garlavo.liudao.model.entity.UserHomeEntity
import com.garlavo.liudao.ui.chat.ChatHomeFragment
import com.garlavo.liudao.widget.MessageDialog
import com.garlavo.liudao.widget.WechatInputDialog
import com.renvafen.adapter.recyclerview.RecyclerViewListeners
import com.renvafen.adapter.recyclerview.wrapper.FooterWrapper
import com.renvafen.utils.ImageBlurUtil
import kotlinx.android.synthetic.main.fragment_user_home.*

class UserHomeFragment : MVVMFragment(), View.OnClickListener {

    // Id of the user whose home page is shown; it is sent with contact requests and used as the
    // chat session id, and may be null.
    private var userId: String? = null

    private var isLoadUser = false

    // Set to 5 once a WeChat contact request or send has been issued from the dialog.
    private var currentPosition = 0

    // Created on the first showDynamicList call and reused afterwards.
    private var adapter: HomeDynamicAdapter? = null

    private val authStatusList = arrayListOf<AuthStatusEntity>()
    private val albumList = arrayListOf<AlbumListEntity>()
    private var userHome: UserHomeEntity? = null
    private var authAdapter: AuthAdapter? = null
    private var albumFooterAdapter: FooterWrapper? = null

    // Both objects are only constructed the first time they are read.
    private val privileges: PrivilegeUseEntity by lazy { PrivilegeUseEntity() }
    private val appConfig: AppConfigEntity by lazy { AppConfigEntity() }

    override fun getLayoutId() = R.layout.fragment_user_home

    companion object {

        /**
         * Arguments are attached before the fragment is returned, so they are already set when the
         * caller starts it.
         */
        fun newInstance(args: Bundle): UserHomeFragment {
            val fragment = UserHomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * 交换微信号
     */
    private fun showContactDialog2() {
        // Sex may be null when the home data or its user has not loaded; it is passed to
        // getSexPronoun unchanged.
        val sex = userHome?.user?.sex
        MessageDialog(context)
                .builder()
                .setMessage("${ViewUtils.getSexPronoun(sex)}隐藏了微信，你可以跟${ViewUtils.getSexPronoun(sex)}")
                .setPositiveButton("申请交换微信号", View.OnClickListener {
                    // A non-empty cached WeChat id is sent straight away with requestContact; a
                    // null or empty id opens an input dialog whose text goes to sendContact
                    // instead.
                    val wechatNo = LocalDataCache.userInfoTable.wechat
                    if (null != wechatNo && wechatNo.isNotEmpty()) {
                        mActivity.showProgressDialog()
                        presenter?.requestContact(userId, "wechat")
                        currentPosition = 5
                    } else {
                        // The input dialog cannot be cancelled, so it closes only by calling
                        // onInput.
                        val inputDialog = WechatInputDialog(context)
                        inputDialog.builder().setOnInputListener(object : WechatInputDialog.OnInputListener {
                            override fun onInput(text: String) {
                                mActivity.showProgressDialog()
                                presenter?.sendContact(userId, "wechat", text)
                                currentPosition = 5
                            }
                        }).setCancelable(false).show()
                    }
                })
                .setNegativeButton("私聊", View.OnClickListener {
                    startChat()
                })
                .setCancelable(false)
                .show()

    }

    /**
     * Show dynamic list
     * @param dataList List<DynamicListEntity>
     */
    private fun showDynamicList(dataList: ArrayList<DynamicListEntity>) {
        // The first call builds the adapter, a horizontal layout manager, the item decoration and
        // the click handler.
        if (null == adapter) {
            adapter = HomeDynamicAdapter(context, dataList, R.layout.recycler_item_home_dynamic)
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            rv_dynamic_list.layoutManager = layoutManager
            rv_dynamic_list.addItemDecoration(FirstColumnItemDecoration())
            rv_dynamic_list.adapter = adapter
            adapter?.setOnItemClickListener(object : RecyclerViewListeners.OnItemClickListener {
                override fun onItemClick(v: View, position: Int) {
                    // The property is copied to a local before use; if getItem yields null, the
                    // detail page is started with a null dynamic_id.
                    val adapter = adapter
                    val dynamic = adapter?.getItem(position) as DynamicListEntity?
                    val args = Bundle()
                    args.putString("dynamic_id", dynamic?.bubble_id)
                    start(DynamicDetailFragment.newInstance(args))
                }
            })
        } else {
            // Later calls only refresh the adapter and do not give it the new dataList, so changes
            // appear only if they were made to the list passed on the first call.
            adapter?.notifyDataSetChanged()
        }
    }

    private fun startChat() {
        val bundle = Bundle()
        // The viewed user's id serves as the chat session id.
        bundle.putString("session_id", userId)
        start(ChatHomeFragment.newInstance(bundle))
    }

    /**
     * Captures the screen below the user home layout and returns it blurred.
     */
    private fun captureBlurredBackground(): Bitmap {
        val decorView = mActivity.getContentView()
        // The drawing cache must be enabled and built before drawingCache returns the screen
        // bitmap.
        decorView.isDrawingCacheEnabled = true
        decorView.buildDrawingCache()
        var originBitmap = decorView.drawingCache
        val width = originBitmap.width
        val height = originBitmap.height
        val location = IntArray(2)
        // location[1] is the screen Y of the user home layout, so rows above it are dropped.
        ll_user_home.getLocationOnScreen(location)
        val top = location[1]
        // For example, a 1080×1920 capture with top 300 gives a 1080×1620 bitmap that starts at
        // row 300.
        originBitmap = Bitmap.createBitmap(originBitmap, 0, top,
                width, height - top)
        // The cache is released after the cropped bitmap has been taken from it.
        decorView.destroyDrawingCache()

        return ImageBlurUtil.doBlurJniBitMap(originBitmap, 80, true)
    }
}

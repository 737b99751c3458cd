/*
 * Lists the IM sessions of the message tab and routes a tapped session to its screen. initView
 * subscribes to the view model's LiveData, and onLazyInitView attaches the RecyclerView and starts
 * the view model's SDK observers and the first load. onDestroyView stops those observers again, so
 * they are active only while the view exists. Every full list that arrives is copied into the
 * fragment's own sessions list. SessionAdapter reads that list by position, and openSession
 * decides per session whether to open a notice route or a chat.
 */
package com.garlavo.liudao.ui.home

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.model.entity.SessionListEntity
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.setVisible
import com.netease.nimlib.sdk.NIMSDK
import com.netease.nimui.messageutil.MessageHelper
import com.netease.nimui.messageutil.TimeFormatter
import com.netease.nimui.userinfo.UserInfoBinder
import com.renvafen.router.Router
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_msg.*

/**
 * The message tab of MainFragment: the IM sessions (SessionListViewModel), kept up to date by its observers
 * while the tab lives, each row with the peer's nickname and avatar (its IM profile; the account when it
 * has none). A session opens its screen: a notice account (system, icebreak, team, request, interact,
 * impression, income) its message centre by the route of that name, read from then on, any other the chat
 * with that account.
 */
class MsgFragment : LifecycleFragment<SessionListViewModel>() {

    companion object {
        /** The notice accounts of the IM, each opening its message centre under the same route name. */
        private val NOTICE_SESSIONS = arrayOf("system", "icebreak", "team", "request", "interact", "impression", "income")

        /**
         * The argument bundle is always empty; it only gives the fragment a non-null arguments
         * object.
         */
        fun newInstance(): MsgFragment {
            val args = Bundle()
            val fragment = MsgFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // The fragment's own copy of the latest list; the adapter indexes into it, so every change to
    // it is followed by a notify call on the adapter.
    private val sessions = ArrayList<SessionListEntity>()
    private val adapter = SessionAdapter()

    override fun getLayoutId(): Int {
        return R.layout.fragment_msg
    }

    override fun initView() {
        // Each emission replaces the whole list; a null value counts as empty, which clears the
        // rows and shows tv_session_empty.
        viewModel.sessionList.observe(this, Observer {
            sessions.clear()
            if (it != null) sessions.addAll(it)
            adapter.notifyDataSetChanged()
            setVisible(tv_session_empty, sessions.isEmpty())
        })
        // The index is a position in the same sessions list, so only that row rebinds; it assumes
        // the view model's list and this copy have the same order.
        viewModel.updatedIndex.observe(this, Observer {
            if (it != null) adapter.notifyItemChanged(it)
        })
        viewModel.messageLiveData.observe(this, Observer { UiUtils.showToast(context, it) })
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        rv_session_list.layoutManager = LinearLayoutManager(context)
        rv_session_list.adapter = adapter
        // Pairs with registerObservers(false) in onDestroyView; registering here and not in
        // initView ties the observers to the lifetime of the list's view.
        viewModel.registerObservers(true)
        viewModel.loadSessions()
    }

    override fun onDestroyView() {
        viewModel.registerObservers(false)
        super.onDestroyView()
    }

    private fun openSession(session: SessionListEntity) {
        // A session without an id does nothing on tap.
        val sessionId = session.sessionId ?: return
        val notice = NOTICE_SESSIONS.firstOrNull { sessionId.startsWith(it) }
        if (notice != null) {
            // The unread count is cleared before the notice screen opens, so the row's badge is
            // gone on the next rebind even if that screen shows nothing new.
            NIMSDK.getMsgService().clearUnreadCount(sessionId, session.sessionType)
            Router.getInstance().buildRequest("liudao://$notice")
                    .setCallback(PostEventRouter()).navigate()
        } else {
            Router.getInstance().buildBundleRequest("liudao://chat")
                    .withString("session_id", sessionId)
                    .setCallback(PostEventRouter())
                    .navigate()
        }
    }

    private inner class SessionAdapter : RecyclerView.Adapter<SessionHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionHolder {
            return SessionHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_session, parent, false))
        }

        override fun getItemCount(): Int = sessions.size

        override fun onBindViewHolder(holder: SessionHolder, position: Int) {
            val session = sessions[position]
            // The session id is passed as the account whose profile fills the avatar and name;
            // rows are recycled, so each bind rebinds both views.
            UserInfoBinder(context, session.sessionId, holder.avatar, holder.name).setAvatarStyle(2)
                    .setDefaultAvatar(R.drawable.ic_user_avatar_default).bind()
            holder.content.text = session.message?.let { MessageHelper.getMessageSummary(context, it) } ?: ""
            holder.time.text = TimeFormatter.formatSessionTime(session.time, true)
            // For example, 150 shows "99+", 7 shows "7" and 0 shows "0" but is hidden by the next
            // line.
            holder.unread.text = if (session.unreadCount > 99) "99+" else session.unreadCount.toString()
            setVisible(holder.unread, session.unreadCount > 0)
            // The listener captures this bind's session, so a rebind of a recycled holder replaces
            // it with the new row's session.
            holder.itemView.setOnClickListener { openSession(session) }
        }
    }

    private class SessionHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.iv_session_avatar)
        val name: TextView = view.findViewById(R.id.tv_session_name)
        val content: TextView = view.findViewById(R.id.tv_session_content)
        val time: TextView = view.findViewById(R.id.tv_session_time)
        val unread: TextView = view.findViewById(R.id.tv_session_unread)
    }
}

/*
 * Keeps the home screen's recent-session list in LiveData. It is built from the NIM SDK's recent
 * contacts and their latest messages, then enriched by two HTTP calls: one attaches p2p team
 * records, the other returns user activity times that are used to mark the latest message read
 * locally. loadSessions builds the list from scratch, while the recent-contact observer merges
 * changed contacts into a copy of the current list, or falls back to loadSessions when no list is
 * loaded yet. Both paths run blocking SDK queries inside an Rx chain, sort the list and post it on
 * the main thread. registerObservers(true) starts the SDK callbacks and registerObservers(false)
 * stops them.
 */
package com.garlavo.liudao.ui.home

import android.arch.lifecycle.MutableLiveData
import android.support.v4.util.ArrayMap
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.ImUserModel
import com.garlavo.liudao.model.TeamP2PApi
import com.garlavo.liudao.model.entity.ActiveUserEntity
import com.garlavo.liudao.model.entity.SessionListEntity
import com.garlavo.liudao.model.entity.TeamP2PListEntity
import com.renvafen.utils.LogHelper
import com.netease.nimlib.sdk.NIMSDK
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimui.messageutil.UserInfoCache
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

class SessionListViewModel : BaseViewModel() {

    /**
     * A new list instance is posted after each load, merge or sortSessions call, so observers
     * never get the same ArrayList back.
     */
    val sessionList = MutableLiveData<ArrayList<SessionListEntity>>()
    /**
     * Holds the index into the current sessionList whose entry msgStatusObserver changed in place;
     * a status change does not repost the list itself.
     */
    val updatedIndex = MutableLiveData<Int>()

    /**
     * Order of precedence: unread system sessions, then unread icebreak, then unread team, then
     * sessions with a p2p team. Two entries of the same class fall through to the next check.
     */
    private val sessionOrder = Comparator<SessionListEntity> { o1, o2 ->
        val sessionId1: String = o1.sessionId ?: ""
        val sessionId2: String = o2.sessionId ?: ""
        val unread1 = o1.unreadCount > 0
        val unread2 = o2.unreadCount > 0
        when {
            // Example: o1 is an unread "system1" and o2 is an unread "team7", so this line gives
            // -1. If both are unread system sessions, neither system line applies and the pair
            // drops to the icebreak, team and p2p checks, ending at 0 unless only one of them has
            // a p2p_id.
            unread1 && sessionId1.startsWith("system") && !(unread2 && sessionId2.startsWith("system")) -> -1
            unread2 && sessionId2.startsWith("system") && !(unread1 && sessionId1.startsWith("system")) -> 1
            unread1 && sessionId1.startsWith("icebreak") && !(unread2 && sessionId2.startsWith("icebreak")) -> -1
            unread2 && sessionId2.startsWith("icebreak") && !(unread1 && sessionId1.startsWith("icebreak")) -> 1
            unread1 && sessionId1.startsWith("team") && !(unread2 && sessionId2.startsWith("team")) -> -1
            unread2 && sessionId2.startsWith("team") && !(unread1 && sessionId1.startsWith("team")) -> 1
            // Unread state plays no part here; only whether an attached p2p team has a p2p_id
            // decides.
            o1.p2pTeam?.p2p_id != null && o2.p2pTeam?.p2p_id == null -> -1
            o2.p2pTeam?.p2p_id != null && o1.p2pTeam?.p2p_id == null -> 1
            else -> 0
        }
    }

    private val recentContactObserver =
        object : Observer<List<RecentContact>> {
            // Called by the SDK with only the contacts that changed. The whole list is not passed,
            // so the changes are merged into what is already shown.
            override fun onEvent(t: List<RecentContact>) {
                // The copy is shallow: it holds the same entity objects as the current value, so
                // the time and unread changes below are visible through the old list before the
                // new one is posted.
                val list = sessionList.value?.let { ArrayList(it) }
                if (list == null) {
                    loadSessions()
                } else {
                    val changedList = arrayListOf<SessionListEntity>()
                    // Keyed by contactId. A value that is still a RecentContact marks a contact
                    // with no entity yet, while a SessionListEntity marks one that is already
                    // merged. Example: the list holds A and B, and the event brings B and C, so B
                    // is updated, C is appended, and changedList becomes B, C.
                    val map = mutableMapOf<String?, Any>()
                    val messageIds = arrayListOf<String>()
                    var accountIds = StringBuilder()
                    Observable.create(ObservableOnSubscribe<ArrayList<SessionListEntity>> {
                        for (contact in t) {
                            map[contact.contactId] = contact
                            messageIds.add(contact.recentMessageId)
                        }
                        for (entity in list) {
                            val item = map[entity.sessionId]
                            if (item is RecentContact) {
                                entity.time = item.time
                                entity.unreadCount = item.unreadCount
                                changedList.add(entity)
                                map[entity.sessionId] = entity
                            }
                        }
                        // 将剩余消息列表加上
                        for (key in map.keys) {
                            val obj = map[key]
                            if (obj is RecentContact) {
                                // A contact not yet in the list gets a fresh entity with no
                                // message and no team; both are filled in below.
                                val sessionEntity = SessionListEntity(key,
                                        obj.sessionType, obj.time, null, obj.unreadCount, null)
                                list.add(sessionEntity)
                                changedList.add(sessionEntity)
                                map[key] = sessionEntity
                            }
                            // Every changed contact is joined into the comma-separated id string,
                            // whether it was updated or new, e.g. "B,C", and only these ids are
                            // sent to the two services.
                            if (accountIds.isEmpty()) {
                                accountIds.append(key)
                            } else {
                                accountIds.append(",").append(key)
                            }
                        }
                        // 获取最新的消息
                        val messageList = NIMSDK.getMsgService().queryMessageListByUuidBlock(messageIds)
                        // Only entities whose latest message was found here have p2pTeam cleared,
                        // so such a session keeps a team only if the service call below returns
                        // one again.
                        for (message in messageList) {
                            val item = map[message.sessionId]
                            if (item is SessionListEntity) {
                                item.message = message
                                item.p2pTeam = null
                            }
                        }
                        // flatMap ignores this emitted value and works on the captured list and
                        // map instead.
                        it.onNext(changedList)
                    }).flatMap {
                        val teamObservable = TeamP2PApi().getMultiCurrentTeams(accountIds.toString())
                        val userObservable = ImUserModel().getActiveUsers(accountIds.toString())
                        // combineLatest calls the combiner only after both services have emitted
                        // at least once, and it passes the latest result of each.
                        Observable.combineLatest(teamObservable, userObservable, BiFunction<HttpResult<List<TeamP2PListEntity>>,
                                HttpResult<List<ActiveUserEntity>>, HttpResult<ArrayList<SessionListEntity>>> { t1, t2 ->
                            val teamList = t1.data
                            if (teamList != null && teamList.isNotEmpty()) {
                                for (item in teamList) {
                                    // The entity is looked up by the invitor's id first and by the
                                    // invitee's id only if the first lookup finds nothing.
                                    var entity = map[item.invitor]
                                    if (entity == null) entity = map[item.invitee]
                                    if (entity is SessionListEntity) {
                                        entity.p2pTeam = item
                                    }
                                }
                            }
                            val activeUsers = t2.data
                            if (activeUsers != null && activeUsers.isNotEmpty()) {
                                for (item in activeUsers) {
                                    val entity = map[item.user_id]
                                    if (entity is SessionListEntity) {
                                        entity.message?.let {
                                            // act_time is compared with the message time divided
                                            // by 1000. For example, a time of 5,000,500 becomes
                                            // 5,000, so an act_time of 5,000 marks the message
                                            // read and 4,999 does not. The flag is stored in the
                                            // message's local extension and saved through
                                            // updateIMMessage.
                                            if (!it.isRemoteRead && item.act_time >= it.time / 1000) {
                                                val extension = (it.localExtension
                                                        ?: ArrayMap<String, Any>()) as MutableMap<String, Any>
                                                extension["nim_message_read"] = true
                                                it.localExtension = extension
                                                NIMSDK.getMsgService().updateIMMessage(it)
                                            }
                                        }
                                    }
                                }
                            }
                            // The full merged list is returned, not just changedList, so the whole
                            // list is sorted and posted.
                            HttpResult("", "1000", list)
                        })
                    }.doOnNext {
                        // Sessions in sessionOrder, then newest time first.
                        list.sortWith(sessionOrder.thenByDescending { it.time })
                    }.ioToMainThread().subscribeWith(object : ResultObserver<ArrayList<SessionListEntity>>() {
                        // Posts the list that the doOnNext step sorted: sessionOrder first, and
                        // ties by newest time.
                        override fun onSuccess(t: ArrayList<SessionListEntity>?) {
                            sessionList.value = t
                        }

                        override fun onFailure(msg: String?) {
                            // A failed merge is only logged and the current list stays posted,
                            // whereas a failed loadSessions reports the message through
                            // messageLiveData.
                            LogHelper.e("会话变动处理失败$msg")
                        }

                    })

                }
            }
        }

    private fun registerRecentContactObserver(register: Boolean) {
        // The same flag adds or removes the observer, so unregistering must pass this same object.
        NIMSDK.getMsgServiceObserve().observeRecentContact(recentContactObserver, register)
    }

    // One observer object each, so that unregistering removes the one registered.
    private val msgStatusObserver =
        object : Observer<IMMessage> {

            override fun onEvent(message: IMMessage) {
                val list = sessionList.value
                if (list != null) {
                    for (i in list.indices) {
                        val contact = list[i]
                        // Only the first entry whose latest message has this uuid is updated, and
                        // its index is posted so that one row can be refreshed.
                        if (contact.message?.uuid == message.uuid) {
                            contact.message?.status = message.status
                            updatedIndex.value = i
                            break
                        }
                    }
                }
            }
        }

    private fun registerMsgStatusObserver(register: Boolean) {
        NIMSDK.getMsgServiceObserve().observeMsgStatus(msgStatusObserver, register)
    }

    /**
     * Call with true to start both SDK callbacks and with false to stop them; each call affects
     * both observers together.
     */
    fun registerObservers(register: Boolean) {
        registerRecentContactObserver(register)
        registerMsgStatusObserver(register)
    }

    /**
     * Rebuilds the list from all recent contacts. Icebreak and team sessions are dropped when the
     * app config's display flags for them are 0. Each session gets its latest message, then p2p
     * teams and read marks are added from the two services, and the result is sorted by
     * sessionOrder.
     */
    fun loadSessions() {
        val list = arrayListOf<SessionListEntity>()
        val messageMap = mutableMapOf<String, SessionListEntity?>()
        val messageIds = arrayListOf<String>()
        val accounts = StringBuilder()
        Observable.create(ObservableOnSubscribe<MutableList<RecentContact>> {
            it.onNext(NIMSDK.getMsgService().queryRecentContactsBlock())
        }).map {
            var iterator = it.iterator()
            val display = LiuDaoApplication.instance.appConfig?.display
            while (iterator.hasNext()) {
                val item = iterator.next()
                val sessionId = item.contactId ?: ""
                val messageId = item.recentMessageId
                // && binds tighter than ||, so either pair alone removes the contact. If display
                // is null, both comparisons are false and nothing is removed.
                if (display?.ice == 0 && sessionId.startsWith("icebreak") || display?.team == 0 && sessionId.startsWith("team")) {
                    iterator.remove()
                    continue
                }
                val sessionEntity = SessionListEntity(sessionId, item.sessionType, item.time, null, item.unreadCount, null)
                list.add(sessionEntity)
                messageMap[sessionId] = sessionEntity
                messageIds.add(messageId)
                // Builds a comma-separated id list, e.g. "a,b,c", which is passed to both
                // services.
                if (accounts.isEmpty()) {
                    accounts.append(sessionId)
                } else {
                    accounts.append(",").append(sessionId)
                }
            }
            // 获取最新的消息
            val messageList = NIMSDK.getMsgService().queryMessageListByUuidBlock(messageIds)
            for (message in messageList) {
                val entity = messageMap[message.sessionId]
                if (entity != null) {
                    entity.message = message
                }
            }
            list
        }.flatMap {
            // With no sessions left, neither service is called, and a result with null data and
            // the same "1000" code is emitted instead.
            if (it.size == 0) {
                Observable.create(ObservableOnSubscribe<HttpResult<ArrayList<SessionListEntity>>> { it.onNext(HttpResult("", "1000", null)) })
            } else {
                val teamObservable = TeamP2PApi().getMultiCurrentTeams(accounts.toString())?.subscribeOn(Schedulers.io())
                val userObservable = ImUserModel().getActiveUsers(accounts.toString())?.subscribeOn(Schedulers.io())
                Observable.combineLatest(teamObservable, userObservable, BiFunction<HttpResult<List<TeamP2PListEntity>>,
                        HttpResult<List<ActiveUserEntity>>, HttpResult<ArrayList<SessionListEntity>>> { t1, t2 ->
                    val teamList = t1.data
                    if (teamList != null && teamList.isNotEmpty()) {
                        for (item in teamList) {
                            // Same lookup as in the observer: the invitor's session first, and the
                            // invitee's session only if no invitor match exists.
                            var entity = messageMap[item.invitor]
                            if (entity == null) entity = messageMap[item.invitee]
                            entity?.p2pTeam = item
                        }
                    }
                    val activeUsers = t2.data
                    if (activeUsers != null && activeUsers.isNotEmpty()) {
                        for (item in activeUsers) {
                            messageMap[item.user_id]?.message?.let {
                                if (!it.isRemoteRead && item.act_time >= it.time / 1000) {
                                    val extension = (it.localExtension
                                            ?: ArrayMap<String, Any>()) as MutableMap<String, Any>
                                    extension["nim_message_read"] = true
                                    it.localExtension = extension
                                    NIMSDK.getMsgService().updateIMMessage(it)
                                }
                            }
                        }
                    }
                    // it is the same object as list, so the doOnNext sort below reorders the list
                    // that is posted.
                    HttpResult("", "1000", it)
                })
            }
        }.doOnNext {
            // sortWith is stable and no time tiebreak is given, so sessions that compare equal
            // keep the order returned by queryRecentContactsBlock.
            list.sortWith(sessionOrder)
        }.ioToMainThread().subscribeWith(object : ResultObserver<ArrayList<SessionListEntity>>() {

            override fun onSuccess(t: ArrayList<SessionListEntity>?) {
                sessionList.value = t
            }

            override fun onFailure(msg: String?) {
                // Failures are passed to messageLiveData from BaseViewModel rather than only
                // logged.
                messageLiveData.value = msg
            }
        })
    }

    /**
     * Moves sessions that have a cached user info string ahead of those that don't, sorting a
     * copy of the current list. If no list is loaded, nothing is emitted.
     */
    fun sortSessions() {
        Observable.create(ObservableOnSubscribe<ArrayList<SessionListEntity>> {
            val list = sessionList.value?.let { ArrayList(it) }
            if (list != null) {
                // The cache is looked up by session id. Pairs where both sessions have a cached
                // string, or neither does, return 0, and the stable sort keeps their earlier
                // order.
                list.sortWith(Comparator { o1, o2 ->
                    val id1 = o1.sessionId ?: ""
                    val id2 = o2.sessionId ?: ""
                    when {
                        UserInfoCache.getStringValue(id1) != null && UserInfoCache.getStringValue(id2) == null -> -1
                        UserInfoCache.getStringValue(id2) != null && UserInfoCache.getStringValue(id1) == null -> 1
                        else -> 0
                    }
                })
                // The list is emitted once and the stream then completes; the null branch emits
                // nothing.
                it.onNext(list)
                it.onComplete()
            }
        }).ioToMainThread().subscribe { sessionList.value = it }
    }

}

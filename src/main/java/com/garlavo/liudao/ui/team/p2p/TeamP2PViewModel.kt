/*
 * Holds the team P2P screen's state and its server actions. loadTeamP2PList fetches the record
 * into p2pList, and MessageStatusConsumer runs on the raw result first so local chat messages are
 * updated before the UI sees the data. Each action method builds a new TeamP2pModel request and
 * switches threads with ioToMainThread. It sends success to eventLiveData and failure text to
 * messageLiveData, and it registers the subscription through addDisposable. handleGift can chain
 * into report, and sendPhotoMessage sends a chat image only after the server accepts the photo
 * request.
 */
package com.garlavo.liudao.ui.team.p2p

import android.arch.lifecycle.MutableLiveData
import android.support.v4.util.ArrayMap
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.base.UploadViewModel
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.TeamP2PApi
import com.garlavo.liudao.model.TeamP2pModel
import com.garlavo.liudao.model.entity.TeamP2PListEntity
import com.garlavo.liudao.model.enums.AttributeEnum
import com.garlavo.liudao.nim.MessageSender
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

class TeamP2PViewModel: BaseViewModel() {
    /**
     * The type is nullable, but the lazy initializer always returns a LiveData, so the safe calls
     * on it never skip.
     */
    val p2pList: MutableLiveData<TeamP2PListEntity>? by lazy { MutableLiveData<TeamP2PListEntity>() }
    /**
     * The instance is created on first read and again after clearDisposables sets it to null. Only
     * this class can assign it.
     */
    var repository: UploadViewModel? = null
        get(){
            if(field == null) field =  UploadViewModel()
            return field
        }
        private set

    override fun clearDisposables() {
        super.clearDisposables()
        // Its subscriptions are cleared before the reference is dropped. The next read of
        // repository then builds a new instance.
        repository?.clearDisposables()
        repository = null
    }

    /**
     * refresh is passed to MessageStatusConsumer and decides whether each updated message also
     * triggers a custom notification to its session.
     */
    fun loadTeamP2PList(rid: String?, refresh: Boolean = false){
        // The second argument is true only while p2pList has no value yet, as on the first load.
        // Every later reload passes false.
        TeamP2PApi().getTeamP2PDetail(rid, p2pList?.value == null)
            .doOnNext(MessageStatusConsumer(refresh))
            .ioToMainThread()
            .subscribeWith(object : ResultObserver<TeamP2PListEntity>() {
                override fun onSuccess(t: TeamP2PListEntity?) {
                    p2pList?.value = t
                }

                override fun onFailure(msg: String?) {
                    messageLiveData.value = msg
                }

            })
    }

    fun setDateTime(p2pId: String?, dateTime: String?){
        // If the model returns null, nothing subscribes. Success only passes the raw response to
        // eventLiveData and does not reload p2pList.
        TeamP2pModel().setDateTime(p2pId, dateTime)
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any>(){
                    override fun onSuccess(t: Any?) {
                        // The qualifier makes the value go to the view model's eventLiveData from
                        // inside the anonymous observer.
                        this@TeamP2PViewModel.eventLiveData.value = t
                    }

                    override fun onFailure(msg: String?) {
                        messageLiveData.value = msg
                    }

                })
                .run { addDisposable(this) }
    }

    fun changeTime(p2pId: String?, changeTime: String?){
        TeamP2pModel().changeTime(p2pId, changeTime)
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any>(){
                    override fun onSuccess(t: Any?) {
                        this@TeamP2PViewModel.eventLiveData.value = t
                    }

                    override fun onFailure(msg: String?) {
                        messageLiveData.value = msg
                    }

                })
                .run { addDisposable(this) }
    }

    fun handleCancel(p2pId: String?, accept: Int){
        TeamP2pModel().handleCancel(p2pId, accept)
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any>(){
                    override fun onSuccess(t: Any?) {
                        this@TeamP2PViewModel.eventLiveData.value = t
                    }

                    override fun onFailure(msg: String?) {
                        messageLiveData.value = msg
                    }

                })
                .run { addDisposable(this) }
    }

    fun cancel(p2pId: String?){
        TeamP2pModel().cancel(p2pId)
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any>(){
                    override fun onSuccess(t: Any?) {
                        this@TeamP2PViewModel.eventLiveData.value = t
                    }

                    override fun onFailure(msg: String?) {
                        messageLiveData.value = msg
                    }

                })
                .run { addDisposable(this) }
    }

    fun handleChangeApply(p2pId: String?, accept: Int){
        TeamP2pModel().handleChangeApply(p2pId, accept)
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any>(){
                    override fun onSuccess(t: Any?) {
                        this@TeamP2PViewModel.eventLiveData.value = t
                    }

                    override fun onFailure(msg: String?) {
                        messageLiveData.value = msg
                    }

                })
                .run { addDisposable(this) }
    }

    fun confirmInvite(p2pId: String?, accept: Int, refuseReason: String? = null){
        TeamP2pModel().confirmInvite(p2pId, accept, refuseReason)
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any>(){
                    override fun onSuccess(t: Any?) {
                        this@TeamP2PViewModel.eventLiveData.value = t
                    }

                    override fun onFailure(msg: String?) {
                        messageLiveData.value = msg
                    }

                })
                .run { addDisposable(this) }
    }

    fun report(p2pId: String?, reason: String?, remark: String?, images: String?){
        TeamP2pModel().report(p2pId, reason, remark, images)
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any>(){
                    override fun onSuccess(t: Any?) {
                        this@TeamP2PViewModel.eventLiveData.value = t
                    }

                    override fun onFailure(msg: String?) {
                        messageLiveData.value = msg
                    }

                })
                .run { addDisposable(this) }
    }

    /**
     * With give 1 the result goes straight to eventLiveData; any other value chains a report via
     * report(reason, remark, images), whose result then reaches eventLiveData instead.
     */
    fun handleGift(p2pId: String?, give: Int, reason: String? = null,
                   remark: String? = null, images: String? = null){
        TeamP2pModel().handleGift(p2pId, give)
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any>(){
                    override fun onSuccess(t: Any?) {
                        if(give == 1) {
                            this@TeamP2PViewModel.eventLiveData.value = t
                        }else{
                            // The report runs as its own subscription. A failure there reaches
                            // messageLiveData even though the gift step succeeded.
                            report(p2pId, reason, remark,
                                    images)
                        }
                    }

                    override fun onFailure(msg: String?) {
                        messageLiveData.value = msg
                    }

                })
                .run { addDisposable(this) }
    }

    fun sendPhotoMessage(p2pId: String?, userAccid: String?, filePath: String){
        // The image is sent inside doOnNext, ahead of the thread switch, and only when the photo
        // result reports isSuccess. A failed result sends nothing but still reaches the observer.
        TeamP2pModel().photoImg(p2pId)
                        ?.doOnNext{
                            if(it.isSuccess){
                                val extension = ArrayMap<String, Any>()
                                // The is_photograph flag travels in the image message's extension
                                // map.
                                extension.put("is_photograph", true)
                                val msgHelper = createSendMsgHelper(userAccid)
                                msgHelper.sendImage(filePath, extension)
                            }
                        }
                        ?.ioToMainThread()
                        ?.subscribeWith(object : ResultObserver<Any>(){
                            override fun onSuccess(t: Any?) {
                                this@TeamP2PViewModel.eventLiveData.value = t
                            }

                            override fun onFailure(msg: String?) {
                                messageLiveData.value = msg
                            }
                        })
                        .run { addDisposable(this) }
    }

    /**
     * Returns the P2P sender for userAccid. Local saving is on only when the cached user attribute
     * maps to ATTRIBUTE_DANGER; any other attribute gives setSaveLocally(false).
     */
    fun createSendMsgHelper(userAccid: String?): MessageSender{
        val msgHelper = MessageSender.getInstance(SessionTypeEnum.P2P, userAccid)
        val currentAttribute = AttributeEnum.getEnumType(LocalDataCache.userInfoTable.attribute)
        msgHelper.setSaveLocally(currentAttribute == AttributeEnum.ATTRIBUTE_DANGER)
        return msgHelper
    }
}

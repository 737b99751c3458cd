/*
 * Holds album screen state, turning each action into a request on AlbumModel, PrivilegeModel or
 * UserAccessModel and publishing results through lazily created LiveData fields, with most
 * failures sent to messageLiveData. Several requests run a Consumer in doOnNext to edit the
 * caller's in-memory entities before the observer sees the result. Some also post AlbumChangeEvent
 * or NameHolder on RxBus so other listeners can react. Subscriptions passed to addDisposable are
 * released by clearDisposables, which also clears and drops the two nested state holders.
 */
package com.garlavo.liudao.ui.album

import android.arch.lifecycle.MutableLiveData
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.base.PaymentViewModel
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.UploadViewModel
import com.garlavo.liudao.event.AlbumChangeEvent
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.AlbumModel
import com.garlavo.liudao.model.PrivilegeModel
import com.garlavo.liudao.model.UserAccessModel
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.MultiPageEntity

class AlbumViewModel : BaseViewModel() {

    /**
     * Each LiveData getter here creates its holder on first read, and the private setter stops
     * outside code from replacing it, so observers and posters meet the same instance.
     */
    var actionResult: MutableLiveData<Any>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }
        private set
    var pageResult: MutableLiveData<MultiPageEntity<AlbumListEntity>>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }
        private set
    var albumResult: MutableLiveData<AlbumListEntity>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }
        private set
    var reportResult: MutableLiveData<Any>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }
        private set
    var deleteResult: MutableLiveData<Any>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }
        private set
    var albumDetailResult: MutableLiveData<AlbumListEntity>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }
        private set
    /**
     * Unlike the LiveData fields, these two are set to null by clearDisposables; the next read
     * then builds a new instance instead of returning null.
     */
    var pageState: UploadViewModel? = null
        get() {
            if (field == null) {
                field = UploadViewModel()
            }
            return field
        }
        private set
    var listState: PaymentViewModel? = null
        get() {
            if (field == null) {
                field = PaymentViewModel()
            }
            return field
        }
        private set

    /**
     * 成功后把列表中 auth_stats 为 2 的相册改为 3
     */
    fun refreshAlbumAuth(album: AlbumListEntity, list: ArrayList<AlbumListEntity>? = null) {
        // The request is AlbumModel.deleteAlbum; AuthStatusConsumer edits list in doOnNext, so the
        // 2-to-3 change is done before onSuccess posts album to albumResult. A null list skips the
        // edit, but album is still posted.
        AlbumModel().deleteAlbum(album.album_id)
                ?.doOnNext(AuthStatusConsumer(list))
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        albumResult?.value = album
                    }

                    override fun onFailure(s: String?) {
                        messageLiveData.value = s
                    }
                })
                .apply(::addDisposable)
    }

    /**
     * 只修改内存里的相册数据，并发送相册变更事件
     */
    fun publishAlbum(entity: AlbumListEntity?) {
        // A null entity does nothing; otherwise access becomes 1 and status 0, then event code 2
        // is posted, the same code likeAlbum posts on success.
        entity?.let {
            it.access = 1
            it.status = 0
            RxBus.getDefault().post(AlbumChangeEvent(it.album_id, 2))
        }
    }

    /**
     * 成功后切换本地相册的 show_type
     */
    fun updateAlbumAccess(entity: AlbumListEntity?, access: Int) {
        // ShowTypeToggleConsumer flips the entity's show_type only when the response reports
        // success; the data then goes to reportResult, which unlikeAlbum also feeds, so observers
        // cannot tell the two apart.
        AlbumModel().setAlbumDestroy(entity?.album_id, access)
                ?.doOnNext(ShowTypeToggleConsumer(entity))
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        reportResult?.value = data
                    }

                    override fun onFailure(s: String?) {
                        messageLiveData.value = s
                    }
                })
                .apply(::addDisposable)
    }

    /**
     * A null pageNum falls back to 1; pageSize is passed on as given, null included.
     */
    fun loadAlbumPage(pageNum: Int?, pageSize: Int?) {
        // The firstLoad argument is true only while pageResult holds no value yet, that is, before the
        // first page arrives.
        AlbumModel().getAlbumList(null, pageNum ?: 1, pageSize, pageResult?.value == null, 50)
                .ioToMainThread()
                .subscribeWith(object : ResultObserver<MultiPageEntity<AlbumListEntity>>() {
                    override fun onSuccess(data: MultiPageEntity<AlbumListEntity>?) {
                        pageResult?.value = data
                    }

                    override fun onFailure(s: String?) {
                        messageLiveData.value = s
                    }
                })
    }

    fun likeAlbum(privilegeId: String?, albumId: String?) {
        // Consumes privilegeId against albumId; on success the result goes to actionResult, and
        // AlbumChangeEvent with code 2 tells other listeners the album changed.
        PrivilegeModel().consumePrivilege(privilegeId, albumId)
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        actionResult?.value = data
                        RxBus.getDefault().post(AlbumChangeEvent(albumId, 2))
                    }

                    override fun onFailure(s: String?) {
                        messageLiveData.value = s
                    }

                })
                .apply(::addDisposable)
    }
    /**
     * 加载相册详情
     */
    fun loadAlbumDetail(albumId: String?) {
        // The detail goes to albumDetailResult, kept apart from albumResult, so a result from
        // refreshAlbumAuth does not reach the detail observer.
        AlbumModel().getAlbumDetails(albumId)
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<AlbumListEntity>() {

                    override fun onFailure(s: String?) {

                    }

                    override fun onSuccess(data: AlbumListEntity?) {
                        albumDetailResult?.value = data
                    }
                })
    }

    fun reportAlbum(albumId: String?, type: Int?, reason: String?, reportType: Int) {
        // Passes type, reason and reportType to changeAlbumType and publishes the result on
        // deleteResult.
        AlbumModel().changeAlbumType(albumId, type, reason, reportType)
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        deleteResult?.value = data
                    }

                    override fun onFailure(s: String?) {
                        messageLiveData.value = s
                    }
                })
                .apply(::addDisposable)
    }
    /**
     * 上报已查看
     */
    fun reportAlbumViewed(albumId: String?, type: Int) {
        // ReportViewedCallback only logs, so neither success nor failure reaches any LiveData.
        UserAccessModel()
                .doView(albumId, type)
                ?.ioToMainThread()
                ?.subscribeWith(ReportViewedCallback())
    }

    fun deleteAlbum(entity: AlbumListEntity?) {
        // Sends praiseAlbum for the album; AlbumLikeCallback logs the result and, on success,
        // posts AlbumChangeEvent with code 3.
        AlbumModel()
                .praiseAlbum(entity?.album_id)
                ?.ioToMainThread()
                ?.subscribeWith(AlbumLikeCallback(entity))
    }
    /**
     * 成功后更新本地相册的 show_type，并发送变更事件
     */
    fun unlikeAlbum(entity: AlbumListEntity?) {
        // The request is setCover; ShowTypeUpgradeConsumer then moves show_type from 3 to 1 or
        // from 4 to 2 and posts NameHolder before reportResult is set.
        AlbumModel().setCover(entity?.album_id)
                ?.doOnNext(ShowTypeUpgradeConsumer(entity))
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        reportResult?.value = data
                    }

                    override fun onFailure(s: String?) {
                        messageLiveData.value = s
                    }
                })
                .apply(::addDisposable)
    }

    override fun clearDisposables() {
        // Base disposables are cleared first, then each holder's own; if the holders were already
        // nulled, reading them here builds fresh ones only to clear them.
        super.clearDisposables()
        pageState?.clearDisposables()
        listState?.clearDisposables()
        pageState = null
        listState = null
    }
}

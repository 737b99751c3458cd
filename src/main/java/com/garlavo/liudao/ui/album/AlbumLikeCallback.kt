/*
 * Logs a successful album request with the album id and posts AlbumChangeEvent with code 3 on
 * RxBus; failures are only logged. A null entity sends a null id.
 */
package com.garlavo.liudao.ui.album

import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.AlbumChangeEvent
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.renvafen.utils.LogHelper

class AlbumLikeCallback(private val entity: AlbumListEntity?) : ResultObserver<Any>() {

    override fun onSuccess(data: Any?) {
        LogHelper.info("相册点赞成功" + entity?.album_id)
        RxBus.getDefault().post(AlbumChangeEvent(entity?.album_id, 3))
    }

    override fun onFailure(s: String?) {
        LogHelper.error("相册点赞失败$s")
    }
}

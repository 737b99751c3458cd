/*
 * Resolves a video URL to a VideoInfoEntity holding width, height, audio bit rate and duration,
 * and publishes it through videoInfo. A JSON copy in KeyValueCache, keyed by the URL, is reused
 * when present. Otherwise VideoPlayerHelper prepares the video, the values are read when rendering
 * starts, and the result is cached for later calls. The work passes through
 * RxUtils.ioToMainThread, so the live data is set on the main thread.
 */
package com.garlavo.liudao.ui.sand.home

import android.arch.lifecycle.MutableLiveData
import com.garlavo.liudao.RxUtils
import com.garlavo.liudao.cache.KeyValueCache
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.model.UserAccessModel
import com.garlavo.liudao.model.entity.VideoInfoEntity
import com.garlavo.liudao.ui.sand.FollowViewModel
import com.renvafen.utils.GsonUtil
import com.renvafen.utils.LogHelper
import com.renvafen.videoplayer.VideoPlayerHelper
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import tv.danmaku.ijk.media.player.IMediaPlayer

class HomeVideoViewModel : BaseViewModel() {

    val videoInfo = MutableLiveData<VideoInfoEntity>()

    val controller = FollowViewModel()

    /**
     * Emits one entity and completes, either from the cache or from the player's rendering-start
     * callback.
     */
    private class VideoInfoOnSubscribe(private val videoUrl: String?) : ObservableOnSubscribe<VideoInfoEntity> {

        override fun subscribe(emitter: ObservableEmitter<VideoInfoEntity>) {
            val videoInfoFromCache = KeyValueCache.getInstance().get(videoUrl.orEmpty())
            if (videoInfoFromCache == null) {
                VideoPlayerHelper.getInstance().prepare(videoUrl, object : IMediaPlayer.OnInfoListener {
                    // Kept on the listener so that a bit rate reported before rendering starts is
                    // still there when the entity is built; it stays 0 if none arrives.
                    var audioBitRate = 0
                    override fun onInfo(iMediaPlayer: IMediaPlayer, i: Int, i1: Int): Boolean {
                        when (i) {
                            IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {

                                // These are read before release, because the player is released on
                                // the next line.
                                val videoWidth = iMediaPlayer.videoWidth
                                val videoHeight = iMediaPlayer.videoHeight
                                val videoDuration = iMediaPlayer.duration
                                iMediaPlayer.release()
                                val videoInfo = VideoInfoEntity(videoUrl, videoWidth, videoHeight, audioBitRate, videoDuration)
                                // Stored as Gson JSON, the same form the cache branch parses back.
                                KeyValueCache.getInstance().put(videoUrl.orEmpty(), GsonUtil.getGson().toJson(videoInfo))
                                emitter.onNext(videoInfo)
                                emitter.onComplete()
                            }

                            // Info code 10001 carries its value in the second argument.
                            10001 -> {
                                this.audioBitRate = i1
                            }
                        }
                        return false
                    }
                })
            } else {
                emitter.onNext(GsonUtil.getGson().fromJson(videoInfoFromCache, VideoInfoEntity::class.java))
                emitter.onComplete()
            }

        }
    }

    /**
     * @param videoUrl 视频连接
     */
    fun loadVideoInfo(videoUrl: String?) {
        // onSubscribe ignores the disposable, so this load is not tied to the model's disposables;
        // errors go to messageLiveData.
        RxUtils.ioToMainThread(Observable.create(VideoInfoOnSubscribe(videoUrl))).safeSubscribe(object : Observer<Any> {
            override fun onSubscribe(disposable: Disposable) {

            }

            override fun onNext(o: Any) {
                onVideoInfo(o as VideoInfoEntity?)
            }

            override fun onError(e: Throwable) {
                messageLiveData.value = e.message
            }

            override fun onComplete() {

            }

            fun onVideoInfo(entity: VideoInfoEntity?) {
                videoInfo.setValue(entity)
            }

        })
    }

    /**
     * 上报已查看
     */
    fun reportView(recommendId: String?, viewType: Int) {
        // doView may return null, and then nothing is subscribed; the result is only logged.
        UserAccessModel().doView(recommendId, viewType)?.let { RxUtils.ioToMainThread(it) }?.subscribeWith(ViewReportObserver())
    }

    /**
     * 上报已查看结果观察者
     */
    private class ViewReportObserver : ResultObserver<Any>() {

        override fun onSuccess(`object`: Any?) {
            LogHelper.info("上报已查看成功")
        }

        override fun onFailure(message: String?) {
            LogHelper.info("上报已查看失败>>>$message")
        }

    }

    override fun clearDisposables() {
        super.clearDisposables()
        // Also ends the nested controller's subscriptions.
        controller.clearDisposables()
    }
}

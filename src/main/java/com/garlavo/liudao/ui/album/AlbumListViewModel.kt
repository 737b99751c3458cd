/*
 * Loads a user's albums page by page for one album type and runs album actions through AlbumModel,
 * with each request adapted by RxUtils.ioToMainThread. requestPage merges each page through the
 * base class's handlePageData, then sets LiveData flags from the merged items. On page 1 of types
 * other than 1, it may also publish a separate cover item. Upload, caption and removal calls
 * report success on eventLiveData or resultLiveData and failure on messageLiveData. Praise and
 * sort use nested observers that log and, for praise, post to RxBus.
 */
package com.garlavo.liudao.ui.album

import android.arch.lifecycle.MutableLiveData
import com.garlavo.liudao.RxUtils
import com.garlavo.liudao.base.PagedListViewModel
import com.garlavo.liudao.base.UploadViewModel
import com.garlavo.liudao.event.AlbumChangeEvent
import com.garlavo.liudao.event.NameHolder
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.model.AlbumModel
import com.garlavo.liudao.model.entity.AlbumAddEntity
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.MultiPageEntity
import com.renvafen.utils.GsonUtil
import com.renvafen.utils.LogHelper
import io.reactivex.functions.Consumer

class AlbumListViewModel : PagedListViewModel<AlbumListEntity>() {

	/**
	 * Backing fields stay null until their public getter first runs.
	 */
	private var _hasAlbumsLiveData: MutableLiveData<Boolean>? = null
	private var _hasChangedAlbumsLiveData: MutableLiveData<Boolean>? = null
	private var _coverAlbumLiveData: MutableLiveData<AlbumListEntity>? = null
	private var _resultLiveData: MutableLiveData<Any>? = null
	private var _requestHelper: UploadViewModel? = null

	@JvmField
	var albumType: Int = 1
	@JvmField
	var userId: String? = null

	val hasAlbumsLiveData: MutableLiveData<Boolean>
		get() {
			if (_hasAlbumsLiveData == null) {
				_hasAlbumsLiveData = MutableLiveData()
			}
			return _hasAlbumsLiveData!!
		}

	val hasChangedAlbumsLiveData: MutableLiveData<Boolean>
		get() {
			if (_hasChangedAlbumsLiveData == null) {
				_hasChangedAlbumsLiveData = MutableLiveData()
			}
			return _hasChangedAlbumsLiveData!!
		}

	val coverAlbumLiveData: MutableLiveData<AlbumListEntity>
		get() {
			if (_coverAlbumLiveData == null) {
				_coverAlbumLiveData = MutableLiveData<AlbumListEntity>()
			}
			return _coverAlbumLiveData!!
		}

	val resultLiveData: MutableLiveData<Any>
		get() {
			if (_resultLiveData == null) {
				_resultLiveData = MutableLiveData<Any>()
			}
			return _resultLiveData!!
		}

	/**
	 * Built on first access; clearDisposables nulls it, so the next access creates a fresh
	 * UploadViewModel.
	 */
	val requestHelper: UploadViewModel
		get() {
			if (_requestHelper == null) {
				_requestHelper = UploadViewModel()
			}

			return _requestHelper!!
		}

	/** Items asked for per page. */
	fun pageSize(): Int = 20

	/**
	 * Page number and isFirstLoad come from the base class; each call requests pageSize() items
	 * for userId and albumType.
	 */
	override fun requestPage() {
		RxUtils.ioToMainThread(AlbumModel().getAlbumList(userId, albumType, null, isFirstLoad,
				pageSize()))
			.subscribeWith(object : ResultObserver<MultiPageEntity<AlbumListEntity>>() {
				override fun onSuccess(entity: MultiPageEntity<AlbumListEntity>?) {
					var list: List<AlbumListEntity>? = entity?.list

					// On the first page of a 360 show (type 2-4), a leading item flagged
					// is_album_cover is published separately and removed from the list before
					// merging; an empty or missing list clears the cover.
					if (albumType != 1 && page == 1) {
						// The else branch also runs when the list is non-empty but not an
						// ArrayList, so the cover is cleared in that case too. A cover is only
						// published and removed when the first item has is_album_cover equal to 1.
						if (list != null && list is ArrayList && list.size > 0) {
							var first = list[0]
							var is_album_cover = first.is_album_cover
							if (is_album_cover != null && is_album_cover == 1) {
								coverAlbumLiveData.value = first
								(list as ArrayList).remove(first)
							}
						}
						else {
							coverAlbumLiveData.value = null
						}
					}

					// The second argument is true for every type except 1.
					handlePageData(entity, albumType != 1)
					// items holds all merged pages here, so both flags describe everything loaded
					// so far, not just this page.
					val size = items.size
					hasAlbumsLiveData.value = size > 0

					var hasChangedAlbum = false

					for (item in items) {
						var changeAlbumType = item.change_album_type
						// One item with change_album_type 2, 3 or 4 is enough; the loop stops at
						// the first match.
						if (changeAlbumType in 2..4) {
							hasChangedAlbum = true
							break
						}
					}

					hasChangedAlbumsLiveData.value = hasChangedAlbum
				}

				override fun onFailure(value: String?) {
					postError(value)
				}
			})
	}

	override fun clearDisposables() {
		super.clearDisposables()
		// Clears the helper's subscriptions before dropping the reference.
		requestHelper.clearDisposables()

		_requestHelper = null
	}

	fun addAlbums(changedStatus: Int, list: List<AlbumAddEntity>?, type: String? = null,
			currentAlbumId: Int? = null) {
		// The list is sent as a JSON string.
		val param = GsonUtil.getGson().toJson(list)
		val observable =
			AlbumModel().uploadAlbum(changedStatus, param, type, currentAlbumId)
		// If uploadAlbum returns null, nothing is subscribed and addDisposable receives null.
		val disposable = observable?.let { RxUtils.ioToMainThread(it) }?.subscribeWith(object :
			ResultObserver<Any>() {
			override fun onSuccess(result: Any?) {
				eventLiveData.value = result
			}

			override fun onFailure(value: String?) {
				messageLiveData.value = value
			}

		})

		addDisposable(disposable)
	}

	fun praiseAlbum(entity: AlbumListEntity?) {
		// Stops silently when no request can be built.
		val observable = AlbumModel().praiseAlbum(entity?.album_id) ?: return
		RxUtils.ioToMainThread(observable)?.subscribeWith(PraiseAlbumObserver(entity))
	}

	//3.点赞;
	fun updateAlbumStatus(id: String?, type: Int) {
		// Edits only the first item whose album_id equals id, in place, with no LiveData update.
		// Type 1 sets access 0 and status 1, type 2 swaps them, and type 3 marks praised and adds
		// one to praise_num. Any other type finds the item but changes nothing.
		var iterator = items.iterator()

		while (iterator.hasNext()) {
			var item = iterator.next()
			if (item.album_id == id) {
				when (type) {
					1 -> {
						item.access = 0
						item.status = 1
					}
					2 -> {
						item.access = 1
						item.status = 0
					}
					3 -> {
						item.is_praise = 1
						item.praise_num++
					}
				}

				break
			}
		}
	}

	fun updateAlbumInfo(albumId: String?, content: String?) {
		val observable = AlbumModel().modifyText(albumId, content)
		val disposable = observable?.let { RxUtils.ioToMainThread(it) }?.subscribeWith(object :
			ResultObserver<Any>() {
			override fun onSuccess(result: Any?) {
				eventLiveData.value = result
			}

			override fun onFailure(value: String?) {
				messageLiveData.value = value
			}
		})

		addDisposable(disposable)
	}

	fun deleteAlbum(entity: AlbumListEntity?) {
		// The server call is setCover, and AlbumShowTypeConsumer sees every emitted result before
		// the observer does.
		val observable = AlbumModel().setCover(entity?.album_id)
			?.doOnNext(AlbumShowTypeConsumer(entity))

		val disposable = observable?.let { RxUtils.ioToMainThread(it) }?.subscribeWith(object :
			ResultObserver<Any>() {
			override fun onSuccess(result: Any?) {
				resultLiveData.value = result
			}

			override fun onFailure(value: String?) {
				messageLiveData.value = value
			}

		})

		addDisposable(disposable)
	}

	fun deleteAlbumById(id: String?) {
		val observable = AlbumModel().setPacket(id)
		val disposable = observable?.let { RxUtils.ioToMainThread(it) }
			?.subscribeWith(object : ResultObserver<Any>() {
				override fun onSuccess(result: Any?) {
					resultLiveData.value = result
				}

				override fun onFailure(value: String?) {
					messageLiveData.value = value
				}
			})

		addDisposable(disposable)
	}

	class AlbumShowTypeConsumer(private val entity: AlbumListEntity?) : Consumer<Any> {

		override fun accept(it: Any?) {
			// Each emitted value is cast to HttpResult; the consumer assumes the stream carries
			// that type.
			onResult(it as HttpResult<Any?>)
		}

		fun onResult(result: HttpResult<Any?>) {
			if (result.isSuccess) {
				var showType = entity?.show_type

				// Maps show_type 3 to 1 and 4 to 2; other values stay as they are.
				if (showType != null && showType == 3) {
					entity?.show_type = 1
				}
				else if (showType != null && showType == 4) {
					entity?.show_type = 2
				}

				// A NameHolder carrying the album id is posted after any successful result, even
				// when show_type was left unchanged.
				val holder = NameHolder()
				holder.name = entity?.album_id
				RxBus.getInstance().post(holder)
			}
		}
	}

	fun sortAlbums() {
		val stringBuilder = StringBuilder()

		// Joins the ids in the current item order with commas; for example, ids 7, 3 and 9 become
		// "7,3,9".
		for (i in items) {
			var value = stringBuilder.toString()

			if (value.isEmpty()) {
				stringBuilder.append(i.album_id)
			}
			else {
				stringBuilder.append(",").append(i.album_id)
			}
		}

		// The joined string is sent to dragSort; the method returns with nothing sent if no
		// request is built.
		val observable = AlbumModel().dragSort(stringBuilder.toString()) ?: return

		RxUtils.ioToMainThread(observable)?.subscribeWith(SortAlbumsObserver())
	}

	/**
	 * Only logs the outcome and leaves view state untouched.
	 */
	class SortAlbumsObserver : ResultObserver<Any>() {
		override fun onSuccess(result: Any?) {
			LogHelper.info("相册排序成功")
		}

		override fun onFailure(value: String?) {
			LogHelper.error("相册排序失败>>>$value")
		}

	}

	class PraiseAlbumObserver(private val entity: AlbumListEntity?) : ResultObserver<Any>() {

		override fun onSuccess(result: Any?) {
			LogHelper.info("相册点赞成功${entity?.album_id}")
			// Posts an AlbumChangeEvent with code 3, the same code updateAlbumStatus treats as a
			// praise; failures are only logged.
			val albumChangeEvent = AlbumChangeEvent(entity?.album_id, 3)
			RxBus.getInstance().post(albumChangeEvent)
		}

		override fun onFailure(value: String?) {
			LogHelper.error("相册点赞失败$value")
		}
	}
}

/*
 * Uploads and deletes media in Aliyun OSS and reports each outcome through LiveData. Every public
 * operation takes the same path. AliyunUploadApi().getUploadInfo returns STS credentials plus
 * object keys, and the map step builds a fresh OSSClient from them and runs blocking putObject or
 * deleteObject calls. The outcome is wrapped in an HttpResult, where every success path here uses
 * code "1000". After ioToMainThread, a ResultObserver sets imageList, albumList, singleAlbum or
 * avatar on success and messageLiveData on failure. Keys and URLs from the reply are matched to
 * local files purely by list index.
 */
package com.garlavo.liudao.base

import android.arch.lifecycle.MutableLiveData
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.text.format.Formatter
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.baidu.idl.face.platform.utils.Base64Utils
import com.baidu.idl.face.platform.utils.BitmapUtils
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.AliyunUploadApi
import com.garlavo.liudao.model.entity.AlbumAddEntity
import com.garlavo.liudao.model.entity.AliyunStsEntity
import com.renvafen.albums.selector.bean.Album
import com.renvafen.utils.ImageBlurUtil
import com.renvafen.utils.ImageFileUtil
import com.renvafen.utils.LogHelper
import top.zibin.luban.Luban
import java.io.File

/**
 * Each operation writes to one fixed LiveData field, so albumList receives results from
 * uploadVideo, uploadSources, uploadAlbum and uploadAlbumFiles alike.
 */
class UploadViewModel : BaseViewModel() {
    //图片集
    val imageList by lazy { MutableLiveData<List<String>>() }
    //相册集
    val albumList by lazy { MutableLiveData<List<AlbumAddEntity>>() }
    //单个文件
    val singleAlbum by lazy { MutableLiveData<AlbumAddEntity>() }
    //头像专用
    val avatar by lazy { MutableLiveData<AlbumAddEntity>() }

    /**
     * 阿里云Client
     */
    private fun createOssClient(sts: AliyunStsEntity?): OSSClient {
        //STS临时授权凭证
        val credentialProvider = OSSStsTokenCredentialProvider(sts?.AccessKeyId, sts?.AccessKeySecret, sts?.SecurityToken)
        // A new client is built per request from the STS values of that particular reply; the
        // timeouts are in milliseconds, so 1000 * 60 gives 60 seconds for connecting and for
        // socket reads.
        val conf = ClientConfiguration()
        conf.setConnectionTimeout( 1000 * 60)
        conf.setSocketTimeout( 1000 * 60)
        // At most 5 requests run at once on this client, and a failed request is retried up to
        // twice.
        conf.setMaxConcurrentRequest( 5)
        conf.setMaxErrorRetry( 2)
        val endpoint = sts?.endpoint

        // The endpoint, like the credentials, is taken from the reply; when sts is null, all of
        // them are passed on as null.
        return OSSClient(context, endpoint, credentialProvider, conf)
    }

    //删除相册资源
    fun deleteAlbum(album: AlbumAddEntity) {
        // The second argument matches the count of objects each upload below sends (images.size,
        // 1, 3); nothing is uploaded here, so it is 0, and only the credentials and bucket of the
        // reply are used.
        AliyunUploadApi().getUploadInfo(3, 0)
            ?.map { result ->
                if (result.isSuccess) {
                    val tempData = result.data
                    if (tempData != null) {
                        val stsEntity = tempData.aliyunSts
                        val ossClient = createOssClient(stsEntity)
                        // album.source_url is used as the object key; the upload methods store the
                        // OSS key (sourceKey) in source_url, so an entity they produced can be
                        // passed here as is.
                        val objectRequest = DeleteObjectRequest(stsEntity?.bucket, album.source_url)
                        // deleteObject is synchronous; it runs inside the map step, ahead of
                        // ioToMainThread, so the observer only sees its wrapped outcome.
                        val deleteObject = ossClient.deleteObject(objectRequest)
                        val resultCode = deleteObject.statusCode
                        LogHelper.info("阿里云删除结果码>>>$resultCode")
                        // OSS answers a successful delete with HTTP 204, mapped here to "1000";
                        // any other status, e.g. 403, is passed on as the code string "403" with
                        // the message 删除失败.
                        return@map if (resultCode == 204) {//204为成功
                            HttpResult<String>("删除成功", "1000", null)
                        } else {
                            HttpResult<String>("删除失败", "$resultCode", null)
                        }
                    }
                    // A successful reply that has no data is forwarded with its own message and
                    // code, the same as an unsuccessful one.
                    return@map HttpResult<String>(result.message, result.code, null)
                } else {
                    return@map HttpResult<String>(result.message, result.code, null)
                }
            }?.ioToMainThread()
            ?.subscribeWith(object : ResultObserver<String>() {
                override fun onSuccess(result: String?) {
                    // The album passed in is published unchanged; the delete produces no entity of
                    // its own.
                    singleAlbum.value = album
                }

                override fun onFailure(message: String?) {
                    // Failure messages from every operation share messageLiveData, so one observer
                    // there covers both deletes and uploads.
                    messageLiveData.value = message
                }
            })
    }

    //上传头像
    fun uploadAvatar(path: String?, uncroppedPath: String?, isCrop: Boolean) {
        // Three keys are requested for the three puts below: index 0 for the image at path, 1 for
        // the blurred copy, 2 for the uncropped image. This branch does not check result.isSuccess
        // and relies only on data being non-null.
        AliyunUploadApi().getUploadInfo(2, 3)
            ?.map { result ->
                val tempData = result.data
                if (tempData != null) {
                    val stsEntity = tempData.aliyunSts
                    val ossClient = createOssClient(stsEntity)
                    val uploadKeys = tempData.keys
                    val uploadUrls = tempData.urls
                    //上传原图
                    LogHelper.info("上传头像路径>>>$path")
                    // A missing key list falls back to an empty key string instead of throwing, so
                    // every put still runs.
                    val originalkey = if (uploadKeys.isNullOrEmpty()) {
                        ""
                    } else {
                        uploadKeys[0]
                    }
                    // Only the original and blur images take a URL (urls[0] and urls[1]); the
                    // uncropped image gets a key but no URL in the result.
                    val originalUrl = if (uploadUrls.isNullOrEmpty()) {
                        ""
                    } else {
                        uploadUrls[0]
                    }
                    val avatarRequest = PutObjectRequest(stsEntity?.bucket, originalkey, path)
                    // AvatarUploadProgress.INSTANCE is shared and carries no name, unlike the
                    // other callbacks, which log the key they belong to.
                    avatarRequest.setProgressCallback(AvatarUploadProgress.INSTANCE)
                    // The puts run one after another on the same thread, so blurring starts only
                    // after the original upload returns.
                    ossClient.putObject(avatarRequest)
                    //模糊头像存缓存
                    val blurBitmap = ImageBlurUtil.blurBitmapNative(
                        BitmapUtils.loadBitmapFromFile(path),
                        200,
                        true
                    )
                    // The blurred bitmap is saved in the external cache dir as Blur_<current
                    // millis>.jpg, so repeated uploads get distinct file names.
                    val blurPath =
                        context.externalCacheDir?.path + "/Blur_" + System.currentTimeMillis() + ".jpg"
                    ImageFileUtil.saveBitmap(blurBitmap, blurPath)
                    LogHelper.info("上传Blur头像路径>>>$blurPath")
                    //上传模糊图
                    val blurKey = if (uploadKeys == null || uploadKeys.size < 2) {
                        ""
                    } else {
                        // uploadKeys[1] is read only when the list has at least two entries; a
                        // list of one gives blurKey "" while originalkey still takes index 0.
                        uploadKeys[1]
                    }
                    val blurUrl = if (uploadUrls == null || uploadUrls.size < 2) {
                        ""
                    } else {
                        uploadUrls[1]
                    }
                    val blurAvatarRequest = PutObjectRequest(stsEntity?.bucket, blurKey, blurPath)
                    // The blur and uncropped progress callbacks are labelled with originalkey, so
                    // their log lines name the main image.
                    blurAvatarRequest.setProgressCallback(BlurAvatarProgress(originalkey))
                    ossClient.putObject(blurAvatarRequest)
                    //上传裁剪前图片
                    LogHelper.info("上传裁剪前头像路径>>>$uncroppedPath")
                    val cropKey = if (uploadKeys == null || uploadKeys.size < 3) {
                        ""
                    } else {
                        uploadKeys[2]
                    }
                    // uncroppedPath is uploaded whatever isCrop is; isCrop only changes show_type
                    // in the entity below.
                    val cropAvatarRequest = PutObjectRequest(stsEntity?.bucket, cropKey, uncroppedPath)
                    cropAvatarRequest.setProgressCallback(CropAvatarProgress(originalkey))
                    ossClient.putObject(cropAvatarRequest)
                    //原图、模糊图和裁剪前图片的信息合并为一个对象返回
                    val entity = AlbumAddEntity(
                        1, path, originalkey, originalUrl, blurPath, blurKey, blurUrl, cropKey,
                        show_type = if (isCrop) -1 else 1
                    )
                    // The entity bundles the local paths, keys and URLs of the original and blur
                    // images plus the uncropped key; show_type is -1 when isCrop is true and 1
                    // otherwise.
                    return@map HttpResult("上传成功", "1000", entity)
                }
                // Reached when the reply has no data; its message and code are forwarded whatever
                // isSuccess says.
                return@map HttpResult<AlbumAddEntity>(result.message, result.code, null)
            }?.ioToMainThread()
            ?.subscribeWith(object : ResultObserver<AlbumAddEntity>() {
                override fun onSuccess(result: AlbumAddEntity?) {
                    // avatar is separate from singleAlbum and albumList, so avatar uploads never
                    // reach their observers.
                    avatar.value = result
                }

                override fun onFailure(message: String?) {
                    messageLiveData.value = message
                }
            })
    }

    //上传图片集
    fun uploadImage(image: String) {
        // A single Base64 string is wrapped in a one-item list, and the result still arrives on
        // imageList as a list holding one key.
        uploadBase64Images(arrayListOf(image))
    }

    fun uploadBase64Images(images: List<String>) {
        // images.size keys are requested; e.g. 2 strings ask for 2 keys, read as keys[0] and
        // keys[1] in the loop.
        AliyunUploadApi().getUploadInfo(1, images.size)
            ?.map { result ->
                if (result.isSuccess) {
                    val tempData = result.data
                    if (tempData != null) {
                        val stsEntity = tempData.aliyunSts
                        val ossClient = createOssClient(stsEntity)
                        val uploadResult = ArrayList<String>()
                        val uploadKeys = tempData.keys
                        for (i in images.indices) {
                            val filePath = images[i]
                            // Index i pairs each string with the key at the same position; a null
                            // or empty key list gives "" for every image.
                            val sourceKey = if (uploadKeys.isNullOrEmpty()) {
                                ""
                            } else {
                                uploadKeys[i]
                            }

                            // The string is Base64-decoded to bytes, and the put uploads those
                            // bytes from memory instead of a file path.
                            val fileData = Base64Utils.decode(filePath)
                            val request = PutObjectRequest(stsEntity?.bucket, sourceKey, fileData)
                            request.setProgressCallback(FaceImageProgress(sourceKey))
                            ossClient.putObject(request)
                            // Each key is recorded after its put returns, so the list order
                            // matches the input order.
                            uploadResult.add(sourceKey)

                        }
                        // Only keys are returned, no URLs; for two images imageList gets [keys[0],
                        // keys[1]].
                        return@map HttpResult("上传成功", "1000", uploadResult)
                    }
                    return@map HttpResult<ArrayList<String>>(result.message, result.code, null)
                } else {
                    return@map HttpResult<ArrayList<String>>(result.message, result.code, null)
                }
            }?.ioToMainThread()
            ?.subscribeWith(object : ResultObserver<ArrayList<String>>() {
                override fun onSuccess(result: ArrayList<String>?) {
                    imageList.value = result
                }

                override fun onFailure(message: String?) {
                    messageLiveData.value = message
                }
            })
    }

    //图片上传进度回调
    class ImageUploadProgress(
        val name: String
    ) : OSSProgressCallback<PutObjectRequest> {
        override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
            // The percentage is truncated toward zero: 1500 of 4000 bytes gives 37.5, logged as
            // 37.
            LogHelper.debug("$name>>>图片上传百分比>>>${(currentSize.toDouble() / totalSize * 100).toInt()}")
        }

    }

    //上传视频文件集
    fun uploadVideo(filePath: String?, type: Int, isCompress: Boolean = false) {
        // type is forwarded as the first argument and one key is requested; the cover key is read
        // from coverKeys instead of keys.
        AliyunUploadApi().getUploadInfo(type, 1)
            ?.map { result ->
                if (result.isSuccess) {
                    val tempData = result.data
                    if (tempData != null) {
                        val stsEntity = tempData.aliyunSts
                        val ossClient = createOssClient(stsEntity)
                        val uploadResult = ArrayList<AlbumAddEntity>()
                        val uploadKeys = tempData.keys
                        val coverKeys = tempData.coverKeys
                        val uploadUrls = tempData.urls
                        //处理主数据（视频）
                        val originalSourceKey = if (uploadKeys.isNullOrEmpty()) {
                            ""
                        } else {
                            uploadKeys[0]
                        }
                        val originalUrl = if (uploadUrls.isNullOrEmpty()) {
                            ""
                        } else {
                            uploadUrls[0]
                        }
                        LogHelper.info("上传视频路径>>>$filePath")
                        // The video is uploaded first, and the cover frame is extracted afterwards
                        // from the same local file.
                        val request = PutObjectRequest(stsEntity?.bucket, originalSourceKey, filePath)
                        request.setProgressCallback(VideoResourceProgress(originalSourceKey))
                        ossClient.putObject(request)
                        //处理封面数据
                        val media = MediaMetadataRetriever()
                        // Width, height and rotation come back as strings, each null when the file
                        // does not carry that value.
                        media.setDataSource(filePath)
                        val widthString = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                        val heightString = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                        //视频的方向
                        val metadataKeyVideoRotation =
                            media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                        // A negative time asks MediaMetadataRetriever for a representative frame
                        // instead of one at a given timestamp; release follows once the metadata
                        // and frame have been taken.
                        val frameAtTime = media.getFrameAtTime(-1)
                        media.release()
                        //封面先存到缓存目录再上传
                        val coverFilePath =
                            File(context.externalCacheDir, "Thumbnail_" + System.currentTimeMillis() + ".jpg").path
                        // The frame is saved under a timestamped name in the external cache dir
                        // and uploaded from that path.
                        ImageFileUtil.saveBitmap(frameAtTime, coverFilePath)
                        LogHelper.info("上传视频封面路径>>>$coverFilePath")
                        val coverSourceKey = if (coverKeys.isNullOrEmpty()) {
                            ""
                        } else {
                            coverKeys[0]
                        }
                        val coverRequest = PutObjectRequest(stsEntity?.bucket, coverSourceKey, coverFilePath)
                        coverRequest.setProgressCallback(VideoCoverProgress(coverSourceKey))
                        ossClient.putObject(coverRequest)
                        // A missing width or height falls back to 100.
                        var videoWidth = if (widthString != null) widthString.toInt() else 100
                        var videoHeight = if (heightString != null) heightString.toInt() else 100
                        //方向需要反转宽高
                        val meteRotation = metadataKeyVideoRotation?.toInt() ?: 0
                        // A rotation of 90 or 270 swaps width and height: 1920×1080 at 90 becomes
                        // 1080×1920; 0 or 180 leaves them as read.
                        if (meteRotation == 90 || meteRotation == 270) {
                            // also returns the old height before its block overwrites videoHeight
                            // with the old width, so the two swap without a temp variable.
                            videoWidth = videoHeight.also { videoHeight = videoWidth }
                        }
                        // cover_url is built as domain + "/" + coverSourceKey, while source_url2
                        // takes the video URL from urls[0]; isCompress only sets show_type (3 when
                        // true, else 1) and compresses nothing here.
                        uploadResult.add(
                            AlbumAddEntity(
                                source_type = 2,
                                source_path = filePath,
                                source_url = originalSourceKey,
                                source_url2 = originalUrl,
                                cover_path = coverFilePath,
                                cover = coverSourceKey,
                                cover_url = tempData.domain + "/" + coverSourceKey,
                                width = videoWidth,
                                height = videoHeight,
                                show_type = if (isCompress) 3 else 1
                            )
                        )
                        return@map HttpResult("上传成功", "1000", uploadResult)
                    }

                    return@map HttpResult<ArrayList<AlbumAddEntity>>(result.message, result.code, null)
                } else {
                    return@map HttpResult<ArrayList<AlbumAddEntity>>(result.message, result.code, null)
                }
            }?.ioToMainThread()
            ?.subscribeWith(object : ResultObserver<ArrayList<AlbumAddEntity>>() {
                override fun onSuccess(result: ArrayList<AlbumAddEntity>?) {
                    // Video results share albumList with image uploads; video entries carry
                    // source_type 2 and images carry 1.
                    albumList.value = result
                }

                override fun onFailure(message: String?) {
                    messageLiveData.value = message
                }
            })
    }

    //头像上传进度回调
    class AvatarUploadProgress : OSSProgressCallback<PutObjectRequest> {
        override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
            LogHelper.debug("头像上传>>>${(currentSize.toDouble() / totalSize * 100).toInt()}%")
        }

        companion object {
            /**
             * One shared instance serves every avatar upload, as the callback keeps no state.
             */
            val INSTANCE = AvatarUploadProgress()
        }

    }

    //裁剪前图片上传进度回调
    class CropAvatarProgress(private val name: String) : OSSProgressCallback<PutObjectRequest> {
        override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
            // name is the original avatar key passed in from uploadAvatar.
            LogHelper.debug("$name>>>裁剪前头像上传>>>${(currentSize.toDouble() / totalSize * 100).toInt()}%")
        }

    }

    //模糊后图片上传进度回调
    class BlurAvatarProgress(private val name: String) : OSSProgressCallback<PutObjectRequest> {
        override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
            LogHelper.debug("$name>>>Blur头像上传>>>${(currentSize.toDouble() / totalSize * 100).toInt()}%")
        }
    }

    //视频封面上传进度回调
    class VideoCoverProgress(
        val name: String
    ) : OSSProgressCallback<PutObjectRequest> {
        override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
            // name is the cover key from coverKeys.
            LogHelper.debug("$name>>>视频封面资源上传百分比>>>${(currentSize.toDouble() / totalSize * 100).toInt()}")
        }

    }

    //视频资源上传进度回调
    class VideoResourceProgress(
        val name: String
    ) : OSSProgressCallback<PutObjectRequest> {
        override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
            // name is the video key, uploads[0] of the video reply.
            LogHelper.debug("$name>>>视频资源上传百分比>>>${(currentSize.toDouble() / totalSize * 100).toInt()}")
        }

    }

    //人脸图片上传进度回调
    class FaceImageProgress(
        val name: String
    ) : OSSProgressCallback<PutObjectRequest> {
        override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
            // name is the key assigned to that Base64 image.
            LogHelper.debug("$name>>>人脸图片上传百分比>>>${(currentSize.toDouble() / totalSize * 100).toInt()}")
        }


    }

    //上传文件集
    fun uploadSources(sources: List<String>, type: Int) {
        val files = ArrayList<Album>()
        for (source in sources) {
            // Each path is wrapped in an Album with the same fixed extra arguments; isOriginal is
            // not set here, unlike in uploadAlbum.
            files.add(Album(source, null, -1L, -1, 1))
        }
        // isCompress keeps its default, true, so every file goes through Luban.
        uploadAlbumFiles(files, type)
    }

    //上传单个相册文件
    fun uploadAlbum(filePath: String?, type: Int, isOriginal: Boolean = false, isCompress: Boolean = true) {
        val files = ArrayList<Album>()
        val album = Album(filePath, null, -1L, -1, 1)
        // isOriginal later only picks show_type (3 vs 1); isCompress decides whether Luban shrinks
        // the file before upload.
        album.isOriginal = isOriginal
        files.add(album)
        uploadAlbumFiles(files, type, isCompress)
    }

    //真正的网络上传操作
    fun uploadAlbumFiles(images: List<Album>, type: Int, isCompress: Boolean = true) {
        // images.size keys and URLs are requested, one pair per file.
        AliyunUploadApi().getUploadInfo(type, images.size)
            ?.map { result ->
                if (result.isSuccess) {
                    val tempData = result.data
                    if (tempData != null) {
                        val stsEntity = tempData.aliyunSts
                        val ossClient = createOssClient(stsEntity)

                        //需要压缩时用Luban压缩
                        val compressFiles = if (isCompress) {
                            // Luban's get() compresses synchronously and returns the resulting
                            // files, so this runs inside the map step before any result reaches
                            // the observer.
                            Luban.with(context).load(images.map { File(it.path) }).get()
                        } else {
                            images.map {
                                File(it.path)
                            }
                        }
                        val uploadResult = ArrayList<AlbumAddEntity>()
                        val uploadKeys = tempData.keys
                        val uploadUrls = tempData.urls
                        // The loop walks compressFiles and reads images[i], keys[i] and urls[i] at
                        // the same index, so it relies on Luban returning one file per input in
                        // the same order.
                        for (i in compressFiles.indices) {
                            val filePath = compressFiles[i]
                            val albumModel = images[i]
                            val sourceKey = if (uploadKeys.isNullOrEmpty()) {
                                ""
                            } else {
                                uploadKeys[i]
                            }
                            val originalUrl = if (uploadUrls.isNullOrEmpty()) {
                                ""
                            } else {
                                uploadUrls[i]
                            }
                            // Logs the size of the file actually uploaded, which is the compressed
                            // one when isCompress is true.
                            LogHelper.info("上传第${i + 1}张图片大小>>>${Formatter.formatFileSize(context, filePath.length())}")
                            val request = PutObjectRequest(stsEntity?.bucket, sourceKey, filePath.path)
                            request.setProgressCallback(ImageUploadProgress(sourceKey))
                            ossClient.putObject(request)

                            val option =  BitmapFactory.Options()
                            // inJustDecodeBounds reads only the image header: outWidth and
                            // outHeight are filled without allocating pixels, and both are -1 if
                            // the file cannot be decoded.
                            option.inJustDecodeBounds = true
                            BitmapFactory.decodeFile(filePath.path, option)

                            // source_path keeps the caller's original path, while width and height
                            // come from the uploaded file, so after compression they describe the
                            // compressed image.
                            uploadResult.add(
                                AlbumAddEntity(
                                    source_type = 1,
                                    source_path = albumModel.path,
                                    source_url = sourceKey,
                                    source_url2 = originalUrl,
                                    width = option.outWidth,
                                    height = option.outHeight,
                                    show_type = if (albumModel.isOriginal) 3 else 1
                                )
                            )
                        }
                        // One entry per file, in input order.
                        return@map HttpResult("上传成功", "1000", uploadResult)
                    }

                    // A successful reply with no data is forwarded with its message and code, just
                    // as a failed one is below.
                    return@map HttpResult<ArrayList<AlbumAddEntity>>(result.message, result.code, null)
                } else {
                    return@map HttpResult<ArrayList<AlbumAddEntity>>(result.message, result.code, null)
                }
            }?.ioToMainThread()
            ?.subscribeWith(object : ResultObserver<ArrayList<AlbumAddEntity>>() {
                override fun onSuccess(result: ArrayList<AlbumAddEntity>?) {
                    albumList.value = result
                }

                override fun onFailure(message: String?) {
                    messageLiveData.value = message
                }
            })
    }
}

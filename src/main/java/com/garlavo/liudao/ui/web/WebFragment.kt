/*
 * Hosts a bridge-enabled WebView in a fragment and connects page JavaScript to native actions:
 * user token lookup, invite sharing, native navigation and an invite report. Setup runs in
 * initData in a fixed order: create the view, apply settings, attach the chrome client, register
 * handlers, then load the "url" argument through WebViewCacheInterceptorInst. File inputs on the
 * page either open an action sheet with camera and album items or open a system chooser. Each of
 * these parks a callback in a field, and onActivityResult answers that callback once. Visibility
 * callbacks pause and resume the WebView, and onDestroyView tears it down.
 */
package com.garlavo.liudao.ui.web

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import com.baidu.idl.face.platform.utils.Base64Utils
import com.bumptech.glide.Glide
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.RxUtils
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.analytics.StatsTracker
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.model.AppConfigModel
import com.garlavo.liudao.model.InviteShareData
import com.garlavo.liudao.model.entity.AppConfigEntity
import com.garlavo.liudao.router.FragmentRouter
import com.renvafen.albums.selector.bean.Album
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.Router
import com.renvafen.utils.ImageFileUtil
import com.renvafen.utils.LogHelper
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.UiUtils
import com.renvafen.widget.ActionSheet
import com.renvafen.widget.AlertDialog
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import kotlinx.android.synthetic.main.fragment_base_web.*
import org.json.JSONObject
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType

class WebFragment : BaseFragment() {

    /**
     * Set only by initWebView. Every use goes through ?., so calls made before initData do
     * nothing.
     */
    private var webView: BridgeWebView? = null

    /**
     * Pending single-Uri callback from the openFileChooser overloads. The
     * FILE_CHOOSER_REQUEST_CODE branch of onActivityResult answers it and then clears it.
     */
    private var fileCallback: ValueCallback<Uri>? = null

    /**
     * Stores the callback before launching the chooser, because the picked Uri arrives later in
     * onActivityResult. A second call before a result replaces the earlier pending callback.
     */
    private fun startFileChooser(fileChooserCallback: ValueCallback<Uri>?) {
        this.fileCallback = fileChooserCallback

        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        startActivityForResult(Intent.createChooser(i, "文件选择"), FILE_CHOOSER_REQUEST_CODE)
    }

    /**
     * Pending array callback from onShowFileChooser. The cancel listener, the REQUEST_CAPTURE
     * branch and the REQUEST_ALBUM branch each answer it once and then set it to null.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Open so that ProgressChromeClient can extend it, which lets one client handle both file
     * choosing and progress.
     */
    private open inner class FileChooserChromeClient : WebChromeClient() {

        override fun onShowFileChooser(webView: WebView,
                                       filePathCallback: ValueCallback<Array<Uri>>,
                                       fileChooserParams: FileChooserParams): Boolean {
            // Returning true tells the WebView that the app will deliver the file through
            // filePathCallback itself.
            showImagePicker(filePathCallback)
            return true
        }

        // 旧版 WebView 的文件选择回调
        @Suppress("unused")
        fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
            startFileChooser(uploadMsg)
        }

        /**
         * acceptType is ignored, so this overload always offers image content like the others.
         */
        @Suppress("unused")
        fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
            startFileChooser(uploadMsg)
        }

        /**
         * acceptType and capture are both ignored, and the call goes to the same image chooser.
         */
        @Suppress("unused")
        override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
            startFileChooser(uploadMsg)
        }
    }

    /**
     * Keeps the callback, then shows a sheet with two items. Each item requests its permission
     * first: camera leads to takePhoto and storage leads to openAlbum. Their results come back
     * through onActivityResult under REQUEST_CAPTURE or REQUEST_ALBUM. A denied permission opens a
     * dialog whose positive button goes to the permission settings.
     */
    private fun showImagePicker(fileChooserCallback: ValueCallback<Array<Uri>>?) {
        filePathCallback = fileChooserCallback

        ActionSheet(hostContext)
                .builder()
                .addSheetItem("拍照", "#333333", object : ActionSheet.ActionSheetListener {
                    override fun onClick(which: Int) {
                        XXPermissions.with(hostActivity as Activity)
                                .permission(Manifest.permission.CAMERA)
                                .request(object : OnPermission {
                                    override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                                        takePhoto()
                                    }

                                    override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                                        AlertDialog(hostContext).builder()
                                                .setTitle("温馨提示")
                                                .setMsg(getString(R.string.apply_permission_camera_hint))
                                                .setNegativeButton(getString(R.string.cancel), null)
                                                .setPositiveButton("带我去设置", View.OnClickListener { XXPermissions.gotoPermissionSettings(hostContext) })
                                                .show()
                                    }
                                })
                    }
                })
                .addSheetItem("从相册选择", "#333333", object : ActionSheet.ActionSheetListener {
                    override fun onClick(which: Int) {
                        XXPermissions.with(hostActivity as Activity)
                                .permission(Permission.Group.STORAGE)
                                .request(object : OnPermission {
                                    override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                                        openAlbum()
                                    }

                                    override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                                        AlertDialog(hostContext).builder()
                                                .setTitle("温馨提示")
                                                .setMsg(getString(R.string.apply_permission_storage_hint))
                                                .setNegativeButton(getString(R.string.cancel), null)
                                                .setPositiveButton("带我去设置", View.OnClickListener { XXPermissions.gotoPermissionSettings(hostContext) })
                                                .show()
                                    }

                                })
                    }
                })
                .setOnCancelListener(object : ActionSheet.OnCancelListener {
                    // An empty array tells the page that nothing was chosen. Nulling the field
                    // makes any later activity result skip delivery.
                    override fun onCancel() {
                        filePathCallback?.onReceiveValue(emptyArray())
                        filePathCallback = null
                    }
                })
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show()
    }

    /**
     * The anonymous subclass lets the bridge use BridgeClient and hooks setOverScrollMode. The
     * view is added at index 0, so it is drawn beneath any other children of fl_web_container.
     * onResume and resumeTimers follow because timers may have been paused by an earlier
     * onSupportInvisible.
     */
    private fun initWebView() {
        val bridgeWebView = object : BridgeWebView(hostContext) {
            // Runs every time the over-scroll mode is set, calling ScreenAdapter.setDesignSize
            // with 750 and 1334 on the host activity.
            override fun setOverScrollMode(mode: Int) {
                super.setOverScrollMode(mode)
                ScreenAdapter.setDesignSize(hostActivity, 750, 1334)
            }

            // Makes the bridge drive its JavaScript messaging through BridgeClient. BridgeClient
            // calls super in its page callbacks and in its fallback URL branch.
            override fun generateBridgeWebViewClient(): BridgeWebViewClient {
                return BridgeClient(this)
            }
        }
        webView = bridgeWebView
        bridgeWebView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        fl_web_container.addView(bridgeWebView, 0)
        bridgeWebView.onResume()
        bridgeWebView.resumeTimers()
    }

    private fun initWebChromeClient() {
        webView?.webChromeClient = ProgressChromeClient()
    }

    /**
     * LOAD_NO_CACHE turns off the WebView's own cache. Caching is handled instead by the
     * WebViewCacheInterceptorInst calls in BridgeClient.
     */
    private fun initWebSettings() {
        val settings: WebSettings? = webView?.settings
        settings?.apply {
            loadsImagesAutomatically = true //加载图片
            domStorageEnabled = true //开启DOM
            cacheMode = WebSettings.LOAD_NO_CACHE // 不使用缓存
            allowFileAccess = true //设置可以访问文件
            defaultTextEncodingName = "UTF-8" //设置编码格式
            allowFileAccessFromFileURLs = true
            allowUniversalAccessFromFileURLs = true
        }
    }

    /**
     * The string names are the handler names that page JavaScript calls through the bridge. None
     * of these handlers calls function except getUserLogin.
     */
    private fun registerJsHandlers() {
        webView?.apply {
            // 获取用户信息
            registerHandler("getUserLogin", UserLoginHandler(this, this@WebFragment))
            // 邀请有礼
            registerHandler("inviteShare", InviteShareHandler(this, this@WebFragment))
            // native 页面跳转
            registerHandler("goNativePage", object : BridgeHandler {
                override fun handler(data: String?, function: CallBackFunction?) {
                    // A null or malformed payload makes JSONObject throw here. A missing "link"
                    // becomes an empty string, which is passed to buildRequest.
                    val jsonObject = JSONObject(data)
                    val link = jsonObject.optString("link")
                    Router.getInstance().buildRequest(link).setNavigator(FragmentRouter(this@WebFragment)).navigate()
                }
            })
            // 上报邀请有礼资质
            registerHandler("getQualification", QualificationHandler)
        }

    }

    /**
     * Answers the page with a JSON string holding the login token and the trace id under the key
     * "imei".
     */
    private class UserLoginHandler(private val webView: BridgeWebView, private val fragment: WebFragment) : BridgeHandler {
        override fun handler(data: String?, function: CallBackFunction) {
            // Only a page of the site this fragment was opened with gets the token and imei; a page
            // reached by a link to another site gets no answer.
            val page = webView.url?.let { Uri.parse(it) }
            // If the fragment has no "url" argument, opened is null. Its scheme then compares as
            // null against the page's scheme, so the handler returns without answering. Authority
            // includes any port, so an explicit port on only one side counts as a mismatch even
            // when the hosts match.
            val opened = fragment.arguments?.getString("url")?.let { Uri.parse(it) }
            if (page?.host == null || page.scheme != opened?.scheme || page.authority != opened?.authority) {
                return
            }
            // 当前登录用户的token 和 imei
            val userConfig = UserPrefs.instance
            val token = userConfig?.userToken
            val imei: String? = LocalDataCache.traceId
            val jsonObj = JSONObject()
            // JSONObject.put with a null value leaves the key out, so a logged-out user with no
            // trace id gets "{}".
            jsonObj.put("token", token)
            jsonObj.put("imei", imei)
            function.onCallBack(jsonObj.toString())

        }
    }

    /**
     * Shares only after storage permission is granted. The page's callback function is never
     * invoked, so results appear only as native UI.
     */
    private class InviteShareHandler(private val webView: BridgeWebView, private val fragment: WebFragment) : BridgeHandler {
        override fun handler(inviteJson: String?, function: CallBackFunction?) {
            XXPermissions.with(fragment.hostActivity as Activity)
                    .permission(Permission.Group.STORAGE)
                    .request(object : OnPermission {
                        override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                            fragment.shareInvite(inviteJson)
                        }

                        override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                            AlertDialog(webView.context).builder()
                                    .setTitle("温馨提示")
                                    .setMsg(fragment.getString(R.string.apply_permission_storage_hint))
                                    .setNegativeButton(fragment.getString(R.string.cancel), null)
                                    .setPositiveButton("带我去设置", View.OnClickListener { XXPermissions.gotoPermissionSettings(webView.context) })
                                    .show()
                        }
                    })
        }

    }

    /**
     * A singleton with no state. It ignores both the payload and the callback, and fires the
     * invite-button request whose result replaces the application config.
     */
    private object QualificationHandler : BridgeHandler {
        override fun handler(data: String?, function: CallBackFunction?) {
            val observable = AppConfigModel().clickInviteButton()
            // Either step can yield null, and then no request is made.
            if (observable != null) {
                val scheduler = RxUtils.ioToMainThread(observable)
                scheduler?.subscribeWith(QualificationCallback())
            }
        }

        private class QualificationCallback : ResultObserver<AppConfigEntity>() {
            /**
             * Only a non-null entity replaces LiuDaoApplication.instance.appConfig. A failure only
             * logs and keeps the old config.
             */
            override fun onSuccess(data: AppConfigEntity?) {
                if (null != data) {
                    // 保存app的配置信息
                    LiuDaoApplication.instance.appConfig = data
                }
            }

            override fun onFailure(msg: String?) {
                LogHelper.error("上报已经评估邀请资质失败>>>$msg")
            }
        }

    }

    /**
     * Dispatches on request code. Each branch answers its own pending callback at most once and
     * then clears it, and a result that arrives with no pending callback is dropped. When picks
     * the first matching branch, so the request codes must differ.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CAPTURE -> {
                // 相机拍摄照片逻辑
                if (null != filePathCallback) {
                    // resultCode is not checked here. The outcome depends only on whether
                    // cameraFile exists when the result arrives.
                    if (null != cameraFile && cameraFile?.exists() == true) {
                        LogHelper.info("相机拍摄图片路径>>>${cameraFile?.absolutePath}")
                        filePathCallback?.onReceiveValue(arrayOf(Uri.fromFile(cameraFile)))
                    } else {
                        filePathCallback?.onReceiveValue(emptyArray())
                    }
                    filePathCallback = null
                }
            }
            REQUEST_ALBUM -> {
                // 从相册选择图片逻辑
                if (null != filePathCallback) {
                    var localFilePath: String? = null
                    if (null != data) {
                        val results = data.getParcelableArrayListExtra<Album>("select_result")
                        // Only the first selection is used. If three albums come back, only
                        // results[0].path is sent. A missing or empty list falls through to the
                        // empty array.
                        if (null != results && results.isNotEmpty()) {
                            val album = results[0]
                            localFilePath = album.path
                            LogHelper.info("选择的相册路径>>>$localFilePath")
                        }
                    }
                    if (null != localFilePath) {
                        val imageFile = File(localFilePath)
                        filePathCallback?.onReceiveValue(arrayOf(Uri.fromFile(imageFile)))
                    } else {
                        filePathCallback?.onReceiveValue(emptyArray())
                    }
                    filePathCallback = null
                }
            }
            FILE_CHOOSER_REQUEST_CODE -> {
                fileCallback?.apply {
                    // null is the single-Uri callback's value for "nothing chosen". It is used
                    // both for a cancelled chooser and for a result without data.
                    val result = if (data == null || resultCode != Activity.RESULT_OK) null else data.data
                    fileCallback?.onReceiveValue(result)
                    fileCallback = null
                }
            }
            else -> {
                // ignored
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_base_web
    }

    /**
     * WebView.pauseTimers acts on every WebView in the process. onSupportVisible reverses both
     * calls.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        webView?.apply {
            onPause()
            pauseTimers()
        }
    }

    /**
     * Order matters: initWebView must run first because the following steps act on webView through
     * ?. and would otherwise do nothing. The URL is loaded last, after the handlers are
     * registered. If there is no "url" argument, nothing is loaded.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        initWebView()
        initWebSettings()
        initWebChromeClient()
        registerJsHandlers()
        arguments?.getString("url")?.let { url -> webView?.let { WebViewCacheInterceptorInst.getInstance().loadUrl(it, url) } }
    }


    /**
     * The clients are cleared before destroy because BridgeClient and ProgressChromeClient touch
     * title_bar and pb_web, which belong to this view.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        webView?.apply {
            webViewClient = null
            webChromeClient = null
            destroy()
        }
        fl_web_container.removeAllViews()
    }

    /**
     * Hides the loading indicator that shareInvite may have left showing.
     */
    override fun onPause() {
        super.onPause()
        hostActivity.dismissLoading()
    }

    /**
     * Returns null until initData has run initWebView.
     */
    fun getWebView(): BridgeWebView? {
        return webView
    }

    /**
     * Clicking the left layout steps back in page history, or closes at once on an invite page.
     * Clicking the left title always pops the fragment, and onPageFinished sets that title to "关闭"
     * only when there is history.
     */
    override fun initView(savedInstanceState: Bundle?) {
        // 状态栏颜色
        setStatusBarColor(R.color.title_bar_color)
        // 返回键事件
        title_bar.setLeftLayoutClickListener {
            // When url is null, invite is null, so the code falls through to the history check.
            val invite = webView?.url?.contains("article/invite")
            if (invite == true) {
                pop()
            } else if (webView?.canGoBack() == true) {
                webView?.goBack()
            } else {
                hostActivity.onBackPressedSupport()
            }
        }
        title_bar.setLeftTitleClickListener {
            pop()
        }
    }

    private inner class BridgeClient(private val webView: BridgeWebView) : BridgeWebViewClient(webView) {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            LogHelper.info("网页链接>>>>$url")
        }

        /**
         * The title is cleared on the first page so that no close label shows when back already
         * leaves the fragment.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            LogHelper.info("网页链接>>>$url")
            if (webView.canGoBack()) {
                title_bar.setLeftTitle("关闭")
            } else {
                title_bar.setLeftTitle("")
            }
        }

        /**
         * Whatever the interceptor returns goes to the WebView. A null response makes the WebView
         * fetch the resource itself.
         */
        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(request)
        }

        /**
         * Older overload that takes a string URL, routed to the same interceptor.
         */
        override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(url)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url == null) {
                return false
            }
            return when {
                url.startsWith("http:") || url.startsWith("https:") -> {
                    // 本地拦截h5链接
                    WebViewCacheInterceptorInst.getInstance().loadUrl(view, url)
                    true
                }
                url.contains("alipays://") -> {
                    try {
                        val uri = Uri.parse(url)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    true
                }
                url.startsWith("tel:") -> {
                    // 打电话
                    val andIntent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    startActivity(andIntent)
                    true
                }
                else -> super.shouldOverrideUrlLoading(view, url)
            }
        }
    }

    /**
     * Adds progress and title handling on top of the inherited file-chooser callbacks.
     */
    private inner class ProgressChromeClient : FileChooserChromeClient() {

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            val pbWeb = pb_web
            // At 30 the bar is shown if hidden and set to 30. At 100 it is hidden.
            if (newProgress == 100) {
                pbWeb.visibility = View.GONE
            } else {
                if (View.GONE == pbWeb.visibility) {
                    pbWeb.visibility = View.VISIBLE
                }
                pbWeb.progress = newProgress
            }
            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView, urlTitle: String) {
            super.onReceivedTitle(view, urlTitle)
            LogHelper.info("网页标题>>>$urlTitle")
            title_bar.setTitle(urlTitle)
        }

    }

    /**
     * Shows loading, then does the blocking work inside Observable.create under
     * RxUtils.ioToMainThread. Any exception thrown there reaches onError, which dismisses loading
     * and reports the error. For types 1 to 3, loading stays up until onPause or onError dismisses
     * it.
     */
    private fun shareInvite(inviteJson: String?) {
        hostActivity.showLoading()

        val observable = Observable.create(ObservableOnSubscribe<InviteShareData> {

            val jsonObject = JSONObject(inviteJson)
            val shareType = jsonObject.optInt("type")
            // Any type outside 1..3 takes the image branch, including 0 when "type" is missing.
            if (shareType in 1..3) {
                val url = jsonObject.optString("webUrl") // 分享的链接地址
                val title = jsonObject.optString("title") // 标题
                val desc = jsonObject.optString("descr") // 描述
                val thumb = jsonObject.optString("thumImage") // 缩略图
                val bitmapLoader = Glide.with(hostContext).load(thumb)
                // get() blocks until Glide has loaded the thumbnail at 144 by 144, so this must
                // run off the main thread.
                val bitmap = bitmapLoader.asBitmap().into(144, 144).get()
                // Drawing over white fills transparent pixels of the thumbnail with white in the
                // share icon.
                val shareIcon = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(shareIcon)
                canvas.drawColor(Color.WHITE)
                canvas.drawBitmap(bitmap, 0f, 0f, null)

                val inviteShareData = InviteShareData(shareType, url, title, desc, shareIcon, thumb)
                it.onNext(inviteShareData)
            } else {
                val imageData = jsonObject.optString("url")
                // Only the JPEG data-URL prefix is removed. "data:image/jpeg;base64,<payload>"
                // becomes "<payload>", while a PNG prefix would stay in the string.
                val imageDataContent = imageData.replace("data:image/jpeg;base64,", "") // 分享的图片base64字符串

                val pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                if (!pictureDir.exists()) {
                    pictureDir.mkdirs()
                }

                // Naming the file by the current milliseconds keeps repeated saves from
                // overwriting one another.
                val localImageName = "share_${System.currentTimeMillis()}.jpg" // 图片名称

                val localImagePath = File(pictureDir, localImageName).path

                Base64Utils.decoderBase64File(imageDataContent, localImagePath)

                // The media scanner is notified so the saved picture can be found outside the app.
                ImageFileUtil.notifyMediaScanner(hostContext, localImagePath)

                val inviteShareData = InviteShareData(shareType, imagePath = localImagePath)

                it.onNext(inviteShareData)
            }
            it.onComplete()
        })

        RxUtils.ioToMainThread(observable)?.safeSubscribe(object : Observer<InviteShareData> {
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(data: InviteShareData) {
                data?.apply {
                    when (type) {
                        // Types 1 and 2 both share a web page to WeChat and differ only in the
                        // second argument, 1 versus 0. Type 3 sends thumb2 to QQ. Type 4 only
                        // confirms that the image was saved.
                        1 -> RxUtils.shareWebpageToWeChat(hostContext, 1, webUrl, title, desc, thumb)
                        2 -> RxUtils.shareWebpageToWeChat(hostContext, 0, webUrl, title, desc, thumb)
                        3 -> RxUtils.shareWebpageToQQ(hostContext, webUrl, title, desc, thumb2)
                        4 -> {
                            // 保存图片到本地
                            hostActivity.dismissLoading()
                            UiUtils.showToast(hostContext, "保存成功")
                        }
                    }
                }
            }

            override fun onError(error: Throwable) {
                hostActivity.dismissLoading()
                UiUtils.showToast(hostContext, "操作失败，请重试")
                StatsTracker.getInstance().reportError(error)
                error?.printStackTrace()
            }
        })
    }

    /**
     * Mirrors onSupportInvisible and restarts the timers that were paused process-wide.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        webView?.apply {
            onResume()
            resumeTimers()
        }
    }

    /**
     * Returns true only after stepping back in page history. false lets the default back handling
     * close this screen.
     */
    override fun onBackPressedSupport(): Boolean {
        val inviteFlag = webView?.url?.contains("article/invite")
        // 如果webview的路径包含 article/invite 关键字，代表处于邀请有礼的页面,返回键直接finish当前页面
        if (inviteFlag != true && webView?.canGoBack() == true) {
            webView?.goBack()
            return true
        }
        return false
    }

    companion object {
        /**
         * Must differ from REQUEST_CAPTURE and REQUEST_ALBUM. If it matched one of them, that
         * earlier branch in onActivityResult would take the result.
         */
        const val FILE_CHOOSER_REQUEST_CODE = 5
    }

    // Registers this fragment under its router path so other screens can navigate here by URI.
    class Route : RouteRegister {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.of(RouteType.FRAGMENT, WebFragment::class.java, "liudao://web")
            routeMap[meta.path] = meta
        }
    }
}

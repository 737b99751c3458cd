/*
 * Provides shared top-level helpers: date formatting and parsing, number and color interpolation,
 * RxJava scheduling shortcuts, View visibility helpers, MD5 hashing, and sharing of images and
 * links to WeChat and QQ. Most date helpers get their pattern from a private getter that builds a
 * SimpleDateFormat on first use and keeps it in a file-level nullable field, so later calls reuse
 * that instance. Parsing helpers catch every exception and return a fallback instead of throwing.
 * Several helpers also have a @JvmName twin that takes the receiver as an ordinary argument.
 */
@file:JvmName("ShareDateUtilsKt")

package com.garlavo.liudao

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.view.View
import com.garlavo.liudao.base.ShareUiListener
import com.renvafen.utils.UiUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.nio.charset.Charset
import java.security.MessageDigest
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds the yyyyMMdd formatter; it stays null until getCompactDateFormat first runs, and each
 * field below works the same way with its own getter.
 */
private var compactDateFormat: SimpleDateFormat? = null

private var monthDayFormat: SimpleDateFormat? = null

private var dateTimeFormat: SimpleDateFormat? = null

private var dateFormat: SimpleDateFormat? = null

private var chineseDateFormat: SimpleDateFormat? = null

private var slashDateFormat: SimpleDateFormat? = null

private var slashDateTimeFormat: SimpleDateFormat? = null

private var weekdayFormat: SimpleDateFormat? = null

/**
 * Unlike the date fields, this one is created inside formatDecimal itself, not by a separate
 * getter.
 */
private var decimalFormat: DecimalFormat? = null
/**
 * Fraction 0 gives startValue and 1 gives endValue, with no clamping outside that range; for
 * example, lerp(0.25f, 10, 20) = 10 + 10 * 0.25 = 12.5.
 */
fun lerp(fraction: Float, startValue: Number, endValue: Number): Float {
    return startValue.toFloat() + (endValue.toFloat() - startValue.toFloat()) * fraction
}


// Interpolates each ARGB channel separately
fun blendColor(fraction: Float, start: Int, end: Int): Int {
    // Each channel is shifted into the low byte and masked with 0xFF, so the sign bit of a
    // negative ARGB int never leaks into alpha.
    val sa = (start shr 24) and 0xFF
    val sr = (start shr 16) and 0xFF
    val sg = (start shr 8) and 0xFF
    val sb = start and 0xFF
    // The channel difference is scaled, then truncated toward zero by toInt; alpha going from 0x00
    // to 0xFF at fraction 0.5 gives 0 + (255 * 0.5).toInt() = 127.
    val dA = sa + ((((end shr 24) and 0xFF) - sa) * fraction).toInt()
    val dR = sr + ((((end shr 16) and 0xFF) - sr) * fraction).toInt()
    val dG = sg + ((((end shr 8) and 0xFF) - sg) * fraction).toInt()
    val dB = sb + (((end and 0xFF) - sb) * fraction).toInt()
    // For fractions in 0..1 every channel stays within 0..255, so OR-ing the shifted bytes
    // rebuilds a well-formed ARGB int.
    return (dA shl 24) or (dR shl 16) or (dG shl 8) or dB
}


/**
 * Parses yyyy-MM-dd HH:mm:ss text in the default locale into epoch milliseconds. Any exception
 * from parsing, such as malformed text, is caught, so callers get 0L on failure.
 */
fun parseDateTimeMillis(text: String?): Long {
    return try {
        getDateTimeFormat()?.parse(text)?.time ?: 0L
    } catch (e: Exception) {
        e.printStackTrace()
        0L
    }
}


/**
 * Subscribes on the IO scheduler and delivers on the Android main thread. The true flag on
 * observeOn delays an error until items already queued have been emitted.
 */
fun <T : Any> Observable<T>.ioToMainThread(): Observable<T> {
    return this
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread(), true)
}

/** The same scheduling, for callers that pass the observable as an argument. */
@JvmName("ioToMainThreadOf")
fun <T : Any> ioToMainThread(observable: Observable<T>): Observable<T> = observable.ioToMainThread()


/**
 * String.format uses the default locale, so the decimal separator follows it; 3.14159 becomes
 * 3.14.
 */
fun Double.formatTwoDecimals(): String {
    return "%.2f".format(this)
}


/**
 * Formats epoch milliseconds as yyyy-MM-dd through the cached formatter.
 */
fun formatDate(time: Long): String? {
    return getDateFormat()?.format(Date(time))
}


@JvmName("formatDecimalOf")
fun formatDecimal(value: Double?): String? = value.formatDecimal()

fun Double?.formatDecimal(): String? {
    // A null value formats as "0", never null.
    if (this == null) return "0"
    // The pattern has no grouping and up to eleven optional fraction digits, so trailing zeros
    // disappear: 2.50 gives "2.5" and 3.0 gives "3".
    if (decimalFormat == null) decimalFormat = DecimalFormat("###################.###########")
    return decimalFormat?.format(this)
}


/**
 * Only 2 yields the female pronoun 她; any other value, including null, yields 他.
 */
fun Int?.genderPronoun(): String {
    return if (this == 2) "她" else "他"
}

/** The same pronoun, for callers that pass the sex as an argument. */
@JvmName("genderPronounOf")
fun genderPronoun(sex: Int?): String = sex.genderPronoun()


fun Date.formatCompactDate(): String? {
    return getCompactDateFormat()?.format(this)
}


/**
 * The elvis operator returns the cached instance; on the first call, also stores the new
 * formatter, so every later call reuses it.
 */
private fun getCompactDateFormat(): SimpleDateFormat? {
    return compactDateFormat ?: SimpleDateFormat(
        "yyyyMMdd",
        Locale.getDefault()
    ).also { compactDateFormat = it }
}


/**
 * Sends a local image file to WeChat for the given scene. If WeChat is not installed, it only
 * shows a toast.
 */
fun shareImageToWeChat(context: Context, scene: Int, filePath: String?) {
    // A new API client is created and registered with the app id on every call, before the install
    // check.
    val wxInstance = WXAPIFactory.createWXAPI(context.applicationContext, "YOUR_WX_APP_ID", true)
    wxInstance.registerApp("YOUR_WX_APP_ID")
    if (wxInstance.isWXAppInstalled) {
        val imgObj = WXImageObject()

        // From API level 30 onward the file is not passed as a raw path but as a content URI from
        // this app's FileProvider authority.
        if (Build.VERSION.SDK_INT >= 30) {
            // WeChat clients reporting a support level below this threshold get a toast asking
            // them to upgrade, and the share stops.
            if (wxInstance.wxAppSupportAPI < 654314752)
                return UiUtils.showToast(context, "当前微信版本不支持，请升级到最新版本")
            val contentUri = FileProvider.getUriForFile(
                context,
                "com.garlavo.liudao.fileProvider",
                File(filePath)
            )
            // WeChat's package is granted read access because the content URI belongs to this
            // app's provider.
            context.grantUriPermission(
                "com.tencent.mm",
                contentUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )

            imgObj.imagePath = contentUri.toString()
        } else {
            imgObj.imagePath = filePath
        }

        val msg = WXMediaMessage(imgObj)

        val req = SendMessageToWX.Req()
        req.apply {
            // The current time in milliseconds serves as the request's transaction string.
            transaction = System.currentTimeMillis().toString()
            message = msg
            this.scene = scene
        }
        wxInstance.sendReq(req)
    } else {
        UiUtils.showToast(context, "您还未安装微信客户端")
    }
}


fun shareWebpageToWeChat(
    context: Context,
    scene: Int,
    webpageUrl: String?,
    title: String?,
    description: String?,
    thumbnai: Bitmap?
) {
    val wxInstance = WXAPIFactory.createWXAPI(context.applicationContext, "YOUR_WX_APP_ID", true)
    wxInstance.registerApp("YOUR_WX_APP_ID")
    if (wxInstance.isWXAppInstalled) {
        val webpageObj = WXWebpageObject()
        webpageObj.webpageUrl = webpageUrl

        val msg = WXMediaMessage(webpageObj)
        msg.title = title
        msg.description = description
        // With no thumbnail passed, the launcher icon is decoded and used instead.
        msg.setThumbImage(thumbnai ?: BitmapFactory.decodeResource(context.resources, R.drawable.ic_launcher))

        val req = SendMessageToWX.Req()
        req.apply {
            transaction = System.currentTimeMillis().toString()
            message = msg
            this.scene = scene
        }
        wxInstance.sendReq(req)
    } else {
        UiUtils.showToast(context, "您还未安装微信客户端")
    }
}


/**
 * Shares a local image to QQ; the request type and image path go into the Bundle that the SDK
 * reads.
 */
fun shareImageToQQ(context: Context, path: String?) {
    val params = Bundle()
    params.putInt("req_type", 5)
    params.putString("imageLocalUrl", path)

    // On API 30 and above the SDK instance gets the same FileProvider authority used for WeChat;
    // older levels use the two-argument factory.
    val tencent = if (Build.VERSION.SDK_INT >= 30) Tencent.createInstance(
        "YOUR_QQ_APP_ID",
        context,
        "com.garlavo.liudao.fileProvider"
    ) else Tencent.createInstance(
        "YOUR_QQ_APP_ID",
        context
    )
    // The context must be an Activity; any other Context makes this cast throw ClassCastException.
    val activity = context as Activity
    // If createInstance returns null, the share is skipped silently; otherwise ShareUiListener
    // receives the result.
    tencent?.shareToQQ(activity, params, ShareUiListener(context))
}


/**
 * Shares a link with a remote image URL. Unlike shareImageToQQ, it always uses the two-argument
 * factory without the provider authority.
 */
fun shareWebpageToQQ(context: Context, url: String?, title: String?, description: String?, imgUrl: String?) {
    val params = Bundle()
    params.putInt("req_type", 1)
    params.putString("title", title)
    params.putString("summary", description)
    params.putString("targetUrl", url)
    params.putString("imageUrl", imgUrl)

    val tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context)
    val activity = context as Activity
    tencent?.shareToQQ(activity, params, ShareUiListener(context))
}


/**
 * Hidden views get GONE, so they also give up their layout space.
 */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

@JvmName("setViewVisible")
fun setVisible(view: View, visible: Boolean) = view.setVisible(visible)


/**
 * A null or empty list leaves the receiver unchanged, so callers can pass a nullable result
 * directly.
 */
fun <E> ArrayList<E>.addAllIfNotEmpty(elements: List<E>?) {
    if (elements.isNullOrEmpty()) return
    addAll(elements)
}


/**
 * INVISIBLE and GONE both count as not visible.
 */
fun View.isVisible(): Boolean {
    return visibility == View.VISIBLE
}


/**
 * Parses yyyyMMdd text to epoch milliseconds at local midnight; any failure gives 0L.
 */
fun parseCompactDateMillis(text: String?): Long {
    return try {
        getCompactDateFormat()?.parse(text)?.time ?: 0L
    } catch (e: Exception) {
        e.printStackTrace()
        0L
    }
}


/**
 * Like ioToMainThread, but subscribes on the computation scheduler, and observeOn does not delay
 * errors.
 */
fun <T : Any> Observable<T>.computationToMainThread(): Observable<T> {
    return this
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
}


fun formatChineseDate(time: Long): String? {
    return getChineseDateFormat()?.format(Date(time))
}


fun Date.formatMonthDay(): String? {
    return getMonthDayFormat()?.format(this)
}


private fun getMonthDayFormat(): SimpleDateFormat? {
    return monthDayFormat ?: SimpleDateFormat("MM/dd", Locale.getDefault()).also {
        monthDayFormat = it
    }
}


/**
 * Publishes a post to Qzone with a fixed summary and a one-image list; a null imageUrl becomes an
 * empty string, so the list still holds one entry.
 */
fun publishToQzone(context: Context, imageUrl: String?) {
    val imgs = ArrayList<String>()
    imgs.add(imageUrl ?: "")

    val params = Bundle()
    params.putInt("req_type", 3)
    params.putString("summary", "说说正文")
    params.putStringArrayList("imageUrl", imgs)

    val tencent = if (Build.VERSION.SDK_INT >= 30) Tencent.createInstance(
        "YOUR_QQ_APP_ID",
        context,
        "com.garlavo.liudao.fileProvider"
    ) else Tencent.createInstance(
        "YOUR_QQ_APP_ID",
        context
    )
    val activity = context as Activity
    tencent?.publishToQzone(activity, params, ShareUiListener(context))
}


/**
 * Returns the view's top-left corner as [x, y] in screen coordinates.
 */
fun View.getScreenLocation(): IntArray {
    val locations = IntArray(2)
    this.getLocationOnScreen(locations)
    return locations
}


fun formatSlashDate(time: Long): String? {
    return getSlashDateFormat()?.format(Date(time))
}


/**
 * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8. A null context
 * or any exception leaves the result as the empty string.
 */
fun Context?.readAssetText(fileName: String): String? {
    var text = ""
    try {
        val inputStream = this?.resources?.assets?.open(fileName)
        val buffer = ByteArray(inputStream?.available() ?: 0)
        inputStream?.read(buffer)
        text = String(buffer, Charset.forName("UTF-8"))
        inputStream?.close()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return text
}


/**
 * EE gives the abbreviated weekday name in the default locale.
 */
fun Date.formatWeekday(): String? {
    return getWeekdayFormat()?.format(this)
}


private fun getDateTimeFormat(): SimpleDateFormat? {
    return dateTimeFormat ?: SimpleDateFormat(
        "yyyy-MM-dd HH:mm:ss",
        Locale.getDefault()
    ).also { dateTimeFormat = it }
}


/**
 * Unlike the other parsers, a failure here returns the current date rather than a zero value.
 */
fun String?.parseSlashDate(): Date? {
    return try {
        getSlashDateFormat()?.parse(this)
    } catch (e: Exception) {
        e.printStackTrace()
        Date()
    }
}


fun Long.formatSlashDateTime(): String? {
    return getSlashDateTimeFormat()?.format(Date(this))
}


/**
 * Hashes the string's UTF-8 bytes with MD5 and writes each of the 16 bytes as two lowercase hex
 * digits.
 */
fun md5Hex(str: String): String? {
    return try {
        val md = MessageDigest.getInstance("MD5")
        val bytes = md.digest(str.toByteArray())
        val sb = StringBuilder()
        bytes.forEach {
            // Masking maps the signed byte into 0..255; values below 0x10 get a leading zero, so
            // 0x0A becomes "0a", not "a", keeping the output 32 characters long.
            val i = it.toInt() and 0xFF
            if (i < 0x10)
                sb.append("0")
            sb.append(Integer.toHexString(i))
        }
        sb.toString()
    } catch (e: Exception) {
        // Any exception yields an empty string rather than null.
        e.printStackTrace()
        ""
    }
}


private fun getDateFormat(): SimpleDateFormat? {
    return dateFormat ?: SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).also {
        dateFormat = it
    }
}


/**
 * Builds a new formatter on each call instead of caching one; the output shows month, day, the
 * weekday in parentheses and 24-hour time.
 */
fun Long.formatChineseDateTime(): String {
    return SimpleDateFormat("MM月dd日(EE) HH:mm", Locale.getDefault()).format(Date(this))
}


private fun getChineseDateFormat(): SimpleDateFormat? {
    return chineseDateFormat ?: SimpleDateFormat(
        "yyyy年MM月dd日",
        Locale.getDefault()
    ).also { chineseDateFormat = it }
}


/**
 * Also builds a new formatter per call; the result is twelve digits with no separators, down to
 * the minute.
 */
fun Long.formatCompactDateTime(): String {
    return SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault()).format(Date(this))
}


private fun getSlashDateFormat(): SimpleDateFormat? {
    return slashDateFormat ?: SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).also {
        slashDateFormat = it
    }
}


private fun getSlashDateTimeFormat(): SimpleDateFormat? {
    return slashDateTimeFormat ?: SimpleDateFormat(
        "yyyy/MM/dd HH:mm",
        Locale.getDefault()
    ).also { slashDateTimeFormat = it }
}


private fun getWeekdayFormat(): SimpleDateFormat? {
    return weekdayFormat ?: SimpleDateFormat("EE", Locale.getDefault()).also {
        weekdayFormat = it
    }
}

/*
 * Wraps the Umeng SDK in a singleton. init must run first: it stores the application context that
 * reportError and Event.send need, and both do nothing without it. pageStart remembers the last
 * page name for getCurrentPage. Events collect string parameters through a builder and are sent
 * either as a bare event or as an event with that map.
 */
package com.garlavo.liudao.analytics

import android.content.Context
import com.garlavo.liudao.analytics.page.PageName
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

/**
 * 友盟统计：初始化、页面进出与事件上报
 */
object StatsTracker {
    /**
     * instance, getInstance and the alias methods all reach this one object, for Java callers that
     * expect either form.
     */
    @JvmField
    val instance = this

    @JvmStatic
    fun getInstance() = this

    private var context: Context? = null

    /**
     * Only pageStart sets it, and pageEnd leaves it alone, so it names the last page started.
     */
    private var currentPage: String? = null

    fun init(context: Context, channel: String, debug: Boolean) {
        // Keeps the application context, so an activity passed in is not held by this object.
        this.context = context.applicationContext
        UMConfigure.setLogEnabled(debug)
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", channel, UMConfigure.DEVICE_TYPE_PHONE, null)
    }

    /**
     * 页面名取自 [PageName] 或 [PageTitle]，都没有时用类名
     */
    fun pageStart(page: Any) {
        currentPage = pageName(page)
        MobclickAgent.onPageStart(currentPage)
    }

    fun pageEnd(page: Any) = MobclickAgent.onPageEnd(pageName(page))

    fun getCurrentPage() = currentPage

    fun newEvent(eventId: String) = Event(eventId)

    fun event(eventId: String) = newEvent(eventId)

    fun eventId(eventId: String) = newEvent(eventId)

    fun sendEvent(eventId: String) = newEvent(eventId).send()

    fun reportError(error: Throwable?) {
        val ctx = context
        if (ctx != null && error != null) MobclickAgent.reportError(ctx, error)
    }

    private fun pageName(page: Any): String {
        val type = page.javaClass
        // PageName takes priority over PageTitle. A class with neither reports its simple name,
        // which is empty for an anonymous class.
        return type.getAnnotation(PageName::class.java)?.value
                ?: type.getAnnotation(PageTitle::class.java)?.value ?: type.simpleName
    }

    class Event(private val eventId: String) {
        private val params = HashMap<String, String>()

        fun put(key: String, value: Any?): Event {
            // Null values are dropped and others are stored through toString. A repeated key keeps
            // the last value.
            if (value != null) params[key] = value.toString()
            return this
        }

        fun param(key: String, value: Any?) = put(key, value)

        fun with(key: String, value: Any?) = put(key, value)

        fun addParam(key: String, value: Any?) = put(key, value)

        fun build() = this

        fun send() {
            val ctx = context ?: return
            if (params.isEmpty()) MobclickAgent.onEvent(ctx, eventId) else MobclickAgent.onEvent(ctx, eventId, params)
        }

        fun report() = send()
    }
}

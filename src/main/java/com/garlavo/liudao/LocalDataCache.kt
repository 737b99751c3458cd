/*
 * Keeps the current user and chat-session records in a local database, with an in-memory copy of
 * the user row so repeated reads skip the query. Each record type is read and written through its
 * own pair of methods, which catch and print any exception: reads return null on failure, and
 * writes upsert on session_id, or on uid for splash ads. Other values, such as the device trace id
 * and the light sensor check, are worked out on first access and then kept. saveToCache writes an
 * object as JSON to KeyValueCache through an Rx chain. clear only drops in-memory state.
 */
package com.garlavo.liudao

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager

import com.garlavo.liudao.analytics.Tracer
import com.garlavo.liudao.cache.KeyValueCache
import com.garlavo.liudao.model.entity.ApplyInviteEntity
import com.garlavo.liudao.model.entity.UserInfoEntity
import com.garlavo.liudao.model.enums.AttributeEnum
import com.garlavo.liudao.model.enums.LoginStepEnum
import com.garlavo.liudao.model.table.ChatAutoReplyTable
import com.garlavo.liudao.model.table.ChatFreeMsgTable
import com.garlavo.liudao.model.table.ChatImpressTable
import com.garlavo.liudao.model.table.ChatUnlockTable
import com.garlavo.liudao.model.table.ChatWaitReplyTable
import com.garlavo.liudao.model.table.SplashAdTable
import com.garlavo.liudao.model.table.UserInfoTable
import com.renvafen.litedao.LiteDao
import com.renvafen.litedao.crud.DataSupport
import com.renvafen.litedao.util.BaseUtility
import com.renvafen.litedao.util.DBUtility
import com.renvafen.utils.GsonUtil
import com.renvafen.utils.LogHelper

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer

/**
 * 本地数据缓存处理处
 */
object LocalDataCache {

    /**
     * Set after the first successful load from the database so later reads skip the query;
     * saveUserInfo replaces it and clear resets it.
     */
    private var cachedUserInfo: UserInfoTable? = null

    /**
     * 当前用户信息，本地没有时返回空对象
     */
    val userInfoTable: UserInfoTable
        get() {
            // A query runs only when nothing is cached. If there is no row or the query fails, the
            // cache stays null, the next access queries again, and this call returns a new empty
            // UserInfoTable that is neither cached nor saved.
            if (cachedUserInfo == null) {
                try {
                    cachedUserInfo = DataSupport.findLast(UserInfoTable::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            return cachedUserInfo ?: UserInfoTable()
        }

    /**
     * 获取用户id
     */
    val userId: String?
        get() = userInfoTable.user_id

    /**
     * 用户性别
     */
    val sex2: Int
        get() = userInfoTable.sex

    var userInfoEntity: UserInfoEntity? = null

    var applyInviteEntity: ApplyInviteEntity? = null

    /**
     * 获取ID
     */
    var traceId: String? = null
        /**
         * The setter is private, so the value can only come from Tracer. If deviceId returns null,
         * the getter asks again on the next read.
         */
        private set
        get() {
            if (field == null) {
                field = Tracer.getInstance().deviceId
            }
            return field
        }

    /**
     * Null means the sensor has not been checked yet; after the first isLightSensorMissing call it
     * holds the result for the rest of the process.
     */
    private var noLightSensor: Boolean? = null


    //******************************************表相关***********************************************

    /**
     * 【根据类名返回表名】
     */
    private fun <T : DataSupport> getTableName(cls: Class<T>): String {
        // Maps the fully qualified class name to a table name with DBUtility, then changes its
        // case with BaseUtility; the result is the name matched in sqlite_sequence.
        return BaseUtility.changeCase(DBUtility.getTableNameByClassName(cls.name))
    }

    val loginStep: LoginStepEnum get() {
        // For example, a next_step of -1 gives COMPLETE_ALL, and any other value such as 2 is
        // passed to LoginStepEnum.getEnumType.
        var nextStep = userInfoTable.next_step
        // next_step 为 -1 表示所有步骤已完成
        if (nextStep == -1) {
            return LoginStepEnum.COMPLETE_ALL
        }
        return LoginStepEnum.getEnumType(nextStep)
    }

    /**
     * 【清空表并重置自增序号】
     *
     * @param clazz
     * @param <T>
     */
    fun <T : DataSupport> deleteAllOfClass(clazz: Class<T>) {
        // Deleting rows keeps the autoincrement counter, so seq is set back to 0 to make the next
        // insert start ids at 1. Failures in either step are only printed, so callers cannot tell
        // whether the table was cleared.
        try {
            DataSupport.deleteAll(clazz)
            LiteDao.getDatabase().execSQL(
                    "UPDATE sqlite_sequence SET seq = 0 WHERE name = '" + getTableName(clazz) + "'")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 【返回自动回复表】
     *
     * @param sessionId
     */
    fun getChatAutoReply(sessionId: String?): ChatAutoReplyTable? {
        // The lookups below share this pattern: match on session_id, print any exception, and
        // return null when no row matches or the query fails. This one and getChatImpress take the
        // first match; the wait reply, free message and unlock lookups take the last.
        var msgWaitReplyTable: ChatAutoReplyTable? = null
        try {
            msgWaitReplyTable = DataSupport.where("session_id = ?", sessionId).findFirst(ChatAutoReplyTable::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return msgWaitReplyTable
    }

    /**
     * 【返回等待回复表】
     *
     * @param sessionId
     */
    fun getChatWaitReply(sessionId: String?): ChatWaitReplyTable? {
        var msgWaitReplyTable: ChatWaitReplyTable? = null
        try {
            msgWaitReplyTable = DataSupport.where("session_id = ?", sessionId).findLast(ChatWaitReplyTable::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return msgWaitReplyTable
    }

    /**
     * 【返回印象表】
     *
     * @param sessionId
     */
    fun getChatImpress(sessionId: String?): ChatImpressTable? {
        var msgImpressTable: ChatImpressTable? = null
        try {
            msgImpressTable = DataSupport.where("session_id = ?", sessionId).findFirst(ChatImpressTable::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return msgImpressTable
    }

    /**
     * 【返回免费消息表】
     *
     * @param sessionId
     */
    fun getChatFreeMsg(sessionId: String?): ChatFreeMsgTable? {
        var msgFreeMsgTable: ChatFreeMsgTable? = null
        try {
            msgFreeMsgTable = DataSupport.where("session_id = ?", sessionId).findLast(ChatFreeMsgTable::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return msgFreeMsgTable
    }

    /**
     * 【返回解锁表】
     *
     * @param sessionId
     */
    fun getChatUnlock(sessionId: String?): ChatUnlockTable? {
        var msgUnlockTable: ChatUnlockTable? = null
        try {
            msgUnlockTable = DataSupport.where("session_id = ?", sessionId).findLast(ChatUnlockTable::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return msgUnlockTable
    }

    /**
     * 【返回开屏广告表】
     */
    fun getSplashAd(): SplashAdTable? {
        var splashAdTable: SplashAdTable? = null
        try {
            // Takes the last row of the table with no uid filter.
            splashAdTable = DataSupport.findLast(SplashAdTable::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return splashAdTable
    }

    /**
     * 是否缺少光线传感器
     */
    val isLightSensorMissing: Boolean
        get() {
            // Runs once. A null SensorManager and a missing default light sensor both record true.
            if (noLightSensor == null) {
                val sensorManager = LiuDaoApplication.instance.getSystemService(
                        Context.SENSOR_SERVICE) as SensorManager?
                val mLightSensor = sensorManager?.getDefaultSensor(
                        Sensor.TYPE_LIGHT)

                noLightSensor = mLightSensor == null
            }

            // The true fallback is reached only if the field is still null, which the assignment
            // above prevents.
            return noLightSensor ?: true
        }

    /**
     * 保存到缓存
     */
    fun saveToCache(key: String, data: Any) {
        // Serialization and the KeyValueCache write happen inside the subscribe callback, so they
        // run on whatever schedulers RxUtils.ioToMainThread applies. CacheSaveConsumer runs once
        // the single value is emitted.
        val savaObject = Observable.create(CacheSaveOnSubscribe(data, key))
        RxUtils.ioToMainThread(savaObject).subscribe(CacheSaveConsumer)
    }

    private class CacheSaveOnSubscribe(private val `object`: Any, private val key: String) : ObservableOnSubscribe<Any> {

        override fun subscribe(e: ObservableEmitter<Any>) {
            val json = GsonUtil.getGson().toJson(`object`)
            KeyValueCache.getInstance().put(key, json)
            // The emitted value only triggers the consumer's log; no completion is signalled.
            e.onNext(1)

        }
    }


    object CacheSaveConsumer : Consumer<Any> {
        override fun accept(any: Any) {
            // Logs the current user id, not the key that was saved.
            LogHelper.info("更新缓存成功>>>" + LocalDataCache.userId)
        }
    }


    fun clearCookies(context: Context) {
        try {
            //清除WebView的cookie
            CookieSyncManager.createInstance(context)
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            CookieSyncManager.getInstance().sync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun saveUserInfo(user: UserInfoTable) {
        // The memory copy is updated before the write, so readers see the new user even if
        // saveOrUpdate fails and the error is only printed.
        this.cachedUserInfo = user
        try {
            // Updates the row with a matching user_id, or inserts one if none matches.
            user.saveOrUpdate("user_id = ?", user.user_id)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Two nulls count as equal, so a null argument matches when no user id is stored.
     */
    fun isCurrentUser(userId: String?): Boolean = this.userId == userId

    fun getAttribute(attribute: Int): AttributeEnum {
        return AttributeEnum.getEnumType(attribute)
    }

    /**
     * 【保存自动回复表】
     *
     * @param record
     */
    fun saveChatAutoReply(record: ChatAutoReplyTable) {
        try {
            // Each save upserts on session_id, so these methods alone never create a second row
            // for the same session in a table. Errors are printed and dropped.
            record.saveOrUpdate("session_id = ?", record.session_id)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 【保存等待回复表】
     *
     * @param record
     */
    fun saveChatWaitReply(record: ChatWaitReplyTable) {
        try {
            record.saveOrUpdate("session_id = ?", record.session_id)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 【保存印象表】
     *
     * @param record
     */
    fun saveChatImpress(record: ChatImpressTable) {
        try {
            record.saveOrUpdate("session_id = ?", record.session_id)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 【保存免费消息表】
     *
     * @param record
     */
    fun saveChatFreeMsg(record: ChatFreeMsgTable) {
        try {
            record.saveOrUpdate("session_id = ?", record.session_id)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 【保存解锁表】
     *
     * @param record
     */
    fun saveChatUnlock(record: ChatUnlockTable) {
        try {
            record.saveOrUpdate("session_id = ?", record.session_id)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 【保存开屏广告表】
     *
     * @param poster
     */
    fun saveSplashAd(poster: SplashAdTable) {
        try {
            // Splash ads are keyed by uid, not by session.
            poster.saveOrUpdate("uid = ?", poster.uid)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    fun clear() {
        // Database rows stay, so the next userInfoTable read reloads the last stored user. traceId
        // and the light sensor result are not reset.
        cachedUserInfo = null

        userInfoEntity = null
        applyInviteEntity = null
    }

}

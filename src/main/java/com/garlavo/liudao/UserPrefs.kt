/*
 * Stores app and account settings as keyed entries through the SpHelper base class: first-run and
 * first-auth flags, login state, user id and token, city and city id, gesture lock settings, lock
 * type, a travel start time, a DynamicPublishData object and two tip flags. Each getter, setter
 * and clear method first passes its arguments to PatchProxy.proxy together with
 * changeQuickRedirect. When the returned result reports isSupported, a getter returns the patched
 * value and a setter or clear method skips its write. Otherwise the call reaches the SpHelper
 * read, put or remove2. Callers get an object only through the companion's instance property,
 * because the constructor is private.
 */
package com.garlavo.liudao

import android.content.Context
import com.garlavo.liudao.model.DynamicPublishData
import com.renvafen.utils.SpHelper
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

/**
 * The private constructor forwards the context and the store name to SpHelper. The only place
 * shown that builds one is the companion's instance getter.
 */
class UserPrefs private constructor(context: Context, name: String) : SpHelper(context, name) {

    var appFirstRun: Boolean
        get() {
            // The getter takes no arguments, so it passes an empty argument array and an empty
            // type list. Boolean is the declared return type that the patch result is cast to.
            val result: PatchProxyResult = PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 278, arrayOf<Class<*>>(), Boolean::class.java)
            // With no patch, app_first_run is read with an explicit default of true.
            return if (result.isSupported) result.result as Boolean else getBoolean("app_first_run", true)
        }
        set(appFirstRun) {
            // The flag goes into the argument array as a Byte of 1 or 0, while the declared
            // parameter type stays the primitive boolean. Every Boolean setter in this class uses
            // this same encoding. A supported patch result means put is never called.
            if (!PatchProxy.proxy(arrayOf<Any?>((if (appFirstRun) 1 else 0).toByte()), this, changeQuickRedirect, false, 279, arrayOf<Class<*>>(java.lang.Boolean.TYPE), Void.TYPE).isSupported) {
                put("app_first_run", appFirstRun)
            }
        }

    var userIsLogin: Boolean
        get() {
            val result: PatchProxyResult = PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 280, arrayOf<Class<*>>(), Boolean::class.java)
            // Unlike app_first_run, this flag is read through getBooleanOrFalse, so no default is
            // passed here.
            return if (result.isSupported) result.result as Boolean else getBooleanOrFalse("user_is_login")
        }
        set(userIsLogin) {
            if (!PatchProxy.proxy(arrayOf<Any?>((if (userIsLogin) 1 else 0).toByte()), this, changeQuickRedirect, false, 281, arrayOf<Class<*>>(java.lang.Boolean.TYPE), Void.TYPE).isSupported) {
                put("user_is_login", userIsLogin)
            }
        }

    /**
     * This property is read-only. Writes go through setUserId and removal through clearUserId, and
     * all three use the same user_id key.
     */
    val userId: String
        get() {
            val result: PatchProxyResult = PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 282, arrayOf<Class<*>>(), String::class.java)
            // The fallback "temp" is the default argument passed to getString.
            return if (result.isSupported) result.result as String else getString("user_id", "temp")
        }

    var userToken: String
        get() {
            val result: PatchProxyResult = PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 284, arrayOf<Class<*>>(), String::class.java)
            // The fallback "token" is the default argument passed to getString.
            return if (result.isSupported) result.result as String else getString("user_token", "token")
        }
        set(userToken) {
            // The setter is typed as non-null, so the argument array always holds a String.
            if (!PatchProxy.proxy(arrayOf<Any?>(userToken), this, changeQuickRedirect, false, 285, arrayOf<Class<*>>(String::class.java), Void.TYPE).isSupported) {
                put("user_token", userToken)
            }
        }

    /**
     * The read is nullable, but setUserCity accepts only a non-null String. userCityId below
     * follows the same pattern with setUserCityId.
     */
    val userCity: String?
        get() {
            val result: PatchProxyResult = PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 286, arrayOf<Class<*>>(), String::class.java)
            return if (result.isSupported) result.result as String? else getStringOrNull("user_city")
        }

    val userCityId: String?
        get() {
            val result: PatchProxyResult = PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 288, arrayOf<Class<*>>(), String::class.java)
            return if (result.isSupported) result.result as String? else getStringOrNull("user_city_id")
        }

    /**
     * This is a read-only view with a default of true; writes go through setFirstAuth under the
     * first_auth key.
     */
    val firstAuth: Boolean
        get() {
            val result: PatchProxyResult = PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 290, arrayOf<Class<*>>(), Boolean::class.java)
            return if (result.isSupported) result.result as Boolean else getBoolean("first_auth", true)
        }

    var gestureOpen: Boolean
        get() {
            val result: PatchProxyResult = PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 292, arrayOf<Class<*>>(), Boolean::class.java)
            return if (result.isSupported) result.result as Boolean else getBooleanOrFalse("gesture_open")
        }
        set(gestureOpen) {
            if (!PatchProxy.proxy(arrayOf<Any?>((if (gestureOpen) 1 else 0).toByte()), this, changeQuickRedirect, false, 293, arrayOf<Class<*>>(java.lang.Boolean.TYPE), Void.TYPE).isSupported) {
                put("gesture_open", gestureOpen)
            }
        }

    /**
     * The setter accepts null and passes it straight to put. clearGesturePassword removes the key
     * through remove2 instead.
     */
    var gesturePassword: String?
        get() {
            val result: PatchProxyResult = PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 294, arrayOf<Class<*>>(), String::class.java)
            return if (result.isSupported) result.result as String? else getStringOrNull("gesture_password")
        }
        set(gesturePassword) {
            if (!PatchProxy.proxy(arrayOf<Any?>(gesturePassword), this, changeQuickRedirect, false, 295, arrayOf<Class<*>>(String::class.java), Void.TYPE).isSupported) {
                put("gesture_password", gesturePassword)
            }
        }

    var appLockType: Int
        get() {
            val result: PatchProxyResult = PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 296, arrayOf<Class<*>>(), Int::class.java)
            // No default is passed to getInt, so the value for a missing key is whatever SpHelper
            // decides.
            return if (result.isSupported) result.result as Int else getInt("app_lock_type")
        }
        set(appLockType) {
            if (!PatchProxy.proxy(arrayOf<Any?>(appLockType), this, changeQuickRedirect, false, 297, arrayOf<Class<*>>(Integer.TYPE), Void.TYPE).isSupported) {
                put("app_lock_type", appLockType)
            }
        }

    var dynamicTravelStartTime: Long
        get() {
            val result: PatchProxyResult = PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 298, arrayOf<Class<*>>(), Long::class.java)
            // As with appLockType, no default is passed to getLong.
            return if (result.isSupported) result.result as Long else getLong("dynamic_travel_start_time")
        }
        set(dynamicTravelStartTime) {
            if (!PatchProxy.proxy(arrayOf<Any?>(dynamicTravelStartTime), this, changeQuickRedirect, false, 299, arrayOf<Class<*>>(java.lang.Long.TYPE), Void.TYPE).isSupported) {
                put("dynamic_travel_start_time", dynamicTravelStartTime)
            }
        }

    var dynamicPublishData: DynamicPublishData?
        get() {
            val result: PatchProxyResult = PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 300, arrayOf<Class<*>>(), DynamicPublishData::class.java)
            // getObject receives DynamicPublishData::class.java as the type to rebuild the stored
            // entry into. The setter hands the object, or null, to put under the same key.
            return if (result.isSupported) result.result as DynamicPublishData? else getObject("dynamic_publish_data", DynamicPublishData::class.java)
        }
        set(publishData) {
            if (!PatchProxy.proxy(arrayOf<Any?>(publishData), this, changeQuickRedirect, false, 301, arrayOf<Class<*>>(DynamicPublishData::class.java), Void.TYPE).isSupported) {
                put("dynamic_publish_data", publishData)
            }
        }

    var firstTeamP2pSetting: Boolean
        get() {
            val result: PatchProxyResult = PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 302, arrayOf<Class<*>>(), Boolean::class.java)
            // Like app_first_run, this flag is read with an explicit default of true.
            return if (result.isSupported) result.result as Boolean else getBoolean("first_team_p2p_setting", true)
        }
        set(firstTeamP2pSetting) {
            if (!PatchProxy.proxy(arrayOf<Any?>((if (firstTeamP2pSetting) 1 else 0).toByte()), this, changeQuickRedirect, false, 303, arrayOf<Class<*>>(java.lang.Boolean.TYPE), Void.TYPE).isSupported) {
                put("first_team_p2p_setting", firstTeamP2pSetting)
            }
        }

    var albumAroundViewTip: Boolean
        get() {
            val result: PatchProxyResult = PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 304, arrayOf<Class<*>>(), Boolean::class.java)
            // Unlike the other flags that take an explicit default, this one defaults to false.
            return if (result.isSupported) result.result as Boolean else getBoolean("album_around_view_tip", false)
        }
        set(albumAroundViewTip) {
            if (!PatchProxy.proxy(arrayOf<Any?>((if (albumAroundViewTip) 1 else 0).toByte()), this, changeQuickRedirect, false, 305, arrayOf<Class<*>>(java.lang.Boolean.TYPE), Void.TYPE).isSupported) {
                put("album_around_view_tip", albumAroundViewTip)
            }
        }

    /**
     * This is a plain function rather than a property setter because userId is declared as val.
     * The same applies to setUserCity, setUserCityId and setFirstAuth.
     */
    fun setUserId(userId: String) {
        if (!PatchProxy.proxy(arrayOf<Any?>(userId), this, changeQuickRedirect, false, 283, arrayOf<Class<*>>(String::class.java), Void.TYPE).isSupported) {
            put("user_id", userId)
        }
    }

    fun setUserCity(userCity: String) {
        if (!PatchProxy.proxy(arrayOf<Any?>(userCity), this, changeQuickRedirect, false, 287, arrayOf<Class<*>>(String::class.java), Void.TYPE).isSupported) {
            put("user_city", userCity)
        }
    }

    fun setUserCityId(userCityId: String) {
        if (!PatchProxy.proxy(arrayOf<Any?>(userCityId), this, changeQuickRedirect, false, 289, arrayOf<Class<*>>(String::class.java), Void.TYPE).isSupported) {
            put("user_city_id", userCityId)
        }
    }

    /**
     * The Boolean is passed to the proxy with the same Byte 1 or 0 encoding as the property
     * setters.
     */
    fun setFirstAuth(firstAuth: Boolean) {
        if (!PatchProxy.proxy(arrayOf<Any?>((if (firstAuth) 1 else 0).toByte()), this, changeQuickRedirect, false, 291, arrayOf<Class<*>>(java.lang.Boolean.TYPE), Void.TYPE).isSupported) {
            put("first_auth", firstAuth)
        }
    }

    /**
     * Each clear method calls remove2 with the same key its getter reads. When a patch is
     * supported, nothing is removed.
     */
    fun clearUserId() {
        if (!PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 306, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            remove2("user_id")
        }
    }

    fun clearUserToken() {
        if (!PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 307, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            remove2("user_token")
        }
    }

    /**
     * This removes the key that gesturePassword reads and writes. gestureOpen is left unchanged.
     */
    fun clearGesturePassword() {
        if (!PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 308, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            remove2("gesture_password")
        }
    }

    /**
     * This removes the key that dynamicPublishData reads and writes.
     */
    fun clearDynamicPublishData() {
        if (!PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 309, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            remove2("dynamic_publish_data")
        }
    }

    companion object {
        // Set by the hot-patch framework, which looks the field up by name
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        // A new instance on every access
        val instance: UserPrefs
            get() {
                // The receiver handed to PatchProxy here is the companion object, not a UserPrefs,
                // because this getter lives in the companion.
                val result: PatchProxyResult = PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 310, arrayOf<Class<*>>(), UserPrefs::class.java)
                // With no patch, each call constructs a fresh UserPrefs from
                // LiuDaoApplication.instance and the fixed store name liudao_user_prefs.
                return if (result.isSupported) result.result as UserPrefs else UserPrefs(LiuDaoApplication.instance, "liudao_user_prefs")
            }
    }
}

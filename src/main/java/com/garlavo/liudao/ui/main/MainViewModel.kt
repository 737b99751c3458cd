/*
 * Runs MainFragment's startup requests and keeps their results where other screens read them. Most
 * loaders subscribe through ioToMainThread and hand the disposable to addDisposable. On success
 * they write to the application object or a table, and some also post to a LiveData for
 * MainFragment. Failures either go to messageLiveData to be shown or are only logged.
 * loadMsgUnread is also run by autoLoginNim after a successful IM login, because the SDK's unread
 * total is read there.
 */
package com.garlavo.liudao.ui.main

import android.app.AlarmManager
import android.app.PendingIntent
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.AppConfigModel
import com.garlavo.liudao.model.HelpServiceModel
import com.garlavo.liudao.model.PrivilegeModel
import com.garlavo.liudao.model.SettingModel
import com.garlavo.liudao.model.SplashAdModel
import com.garlavo.liudao.model.UserModel
import com.garlavo.liudao.model.entity.AppConfigEntity
import com.garlavo.liudao.model.entity.CommonListEntity
import com.garlavo.liudao.model.entity.HelpServiceEntity
import com.garlavo.liudao.model.entity.MsgUnreadEntity
import com.garlavo.liudao.model.entity.PrivilegeInfoEntity
import com.garlavo.liudao.model.entity.ScreenshotBackEntity
import com.garlavo.liudao.model.entity.SplashAdEntity
import com.garlavo.liudao.model.entity.TeamSettingEntity
import com.garlavo.liudao.model.table.SplashAdTable
import com.garlavo.liudao.nim.IMManager
import com.garlavo.liudao.nim.NimPrefs
import com.garlavo.liudao.nim.NimRuntime
import com.netease.nimlib.sdk.NIMSDK
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo
import com.renvafen.litedao.crud.DataSupport
import com.renvafen.utils.LogHelper

/**
 * MainFragment's startup loading: app config, privileges, the IM login, the splash advert kept for the next
 * start, the customer-service staff and the unread counts, each kept on the application object where the
 * other screens read it; also the screenshot report, the 1-on-1 team gift setting and the privilege alarm.
 */
class MainViewModel : BaseViewModel() {

    /**
     * Posted by loadAppConfig after the same value is set on the application object.
     */
    val appConfigLiveData = MutableLiveData<AppConfigEntity>()
    val msgUnreadLiveData = MutableLiveData<MsgUnreadEntity>()
    /**
     * Typed Any but filled with a TeamSettingEntity by loadTeamSetting; setOneToOneTeamSettings
     * casts it back.
     */
    val teamSettingLiveData = MutableLiveData<Any>()
    val screenshotBackLiveData = MutableLiveData<ScreenshotBackEntity>()

    fun loadAppConfig() {
        addDisposable(AppConfigModel().appConfig.ioToMainThread()
                .subscribeWith(object : ResultObserver<AppConfigEntity>() {
                    override fun onSuccess(data: AppConfigEntity?) {
                        // The application copy is set before the LiveData post, so observers that
                        // read LiuDaoApplication.instance.appConfig see the new value.
                        LiuDaoApplication.instance.appConfig = data
                        appConfigLiveData.value = data
                    }

                    override fun onFailure(message: String?) {
                        messageLiveData.value = message
                    }
                }))
    }

    fun loadPrivilegeInfo() {
        addDisposable(PrivilegeModel().privilegeInfo.ioToMainThread()
                .subscribeWith(object : ResultObserver<PrivilegeInfoEntity>() {
                    // A failure leaves the previous privilegeInfo in place; SandMapFragment reads
                    // the flying privilege from it.
                    override fun onSuccess(data: PrivilegeInfoEntity?) {
                        LiuDaoApplication.instance.privilegeInfo = data
                    }

                    override fun onFailure(message: String?) {
                        LogHelper.e("privilege info: $message")
                    }
                }))
    }

    /**
     * Logs the current user into IM with the account and token of the login (user id, im_token), keeps
     * them in NimPrefs for the SDK's auto-login at the next start and registers the message observers.
     */
    fun autoLoginNim() {
        val user = LocalDataCache.userInfoTable
        val account = user.user_id
        val token = user.im_token
        // Without both a user id and an IM token nothing is stored and no login is tried.
        if (account.isNullOrEmpty() || token.isNullOrEmpty()) return
        NimPrefs.getInstance().setUserAccount(account)
        NimPrefs.getInstance().setUserToken(token)
        NIMSDK.getAuthService().login(LoginInfo(account, token)).setCallback(object : RequestCallback<LoginInfo> {
            // Observers are registered and the unread total is counted only after the login
            // succeeds; failures are only logged and leave both undone.
            override fun onSuccess(param: LoginInfo?) {
                NimRuntime.setAccount(account)
                IMManager.getInstance().registerObservers(true)
                loadMsgUnread()
            }

            override fun onFailed(code: Int) {
                LogHelper.e("IM login failed: $code")
            }

            override fun onException(exception: Throwable?) {
                LogHelper.e("IM login failed: $exception")
            }
        })
    }

    /** Keeps the splash advert for SplashActivity's next start; none on the server drops the kept one. */
    fun loadSplashAd() {
        // When getSplashAd returns null, no subscription is made.
        addDisposable(SplashAdModel().getSplashAd()?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<SplashAdEntity>() {
                    override fun onSuccess(data: SplashAdEntity?) {
                        if (data == null) {
                            // A null result empties the whole SplashAdTable table, so the next
                            // start shows no advert.
                            DataSupport.deleteAll(SplashAdTable::class.java)
                        } else {
                            LocalDataCache.saveSplashAd(SplashAdTable(data.id, data.img_android, data.img_android_2,
                                    data.title, data.jump_url))
                        }
                    }

                    override fun onFailure(message: String?) {
                        LogHelper.e("splash ad: $message")
                    }
                }))
    }

    fun loadCustomerServiceList() {
        addDisposable(HelpServiceModel().helpServiceList.ioToMainThread()
                .subscribeWith(object : ResultObserver<CommonListEntity<HelpServiceEntity>>() {
                    override fun onSuccess(data: CommonListEntity<HelpServiceEntity>?) {
                        // A null response or list stores null; otherwise the list is copied into a
                        // new mutable list.
                        LiuDaoApplication.instance.helpServices = data?.list?.toMutableList()
                    }

                    override fun onFailure(message: String?) {
                        LogHelper.e("customer service: $message")
                    }
                }))
    }

    /** The unread total of the message tab: the IM sessions' unread count plus the notices not yet read. */
    fun loadMsgUnread() {
        // The entity already in the LiveData, or else the application's copy, is reused so that
        // its noticeUnread survives; a new entity is made only when neither exists.
        val entity = msgUnreadLiveData.value ?: LiuDaoApplication.instance.msgUnread ?: MsgUnreadEntity()
        // For example, 3 unread IM messages and noticeUnread 2 give totalUnread 5; the same object
        // is then stored and posted again so observers are notified.
        entity.totalUnread = NIMSDK.getMsgService().totalUnreadCount + entity.noticeUnread
        LiuDaoApplication.instance.msgUnread = entity
        msgUnreadLiveData.value = entity
    }

    /** Sends the action every hour from now on; MainFragment's receiver reloads the privileges on it. */
    fun scheduleAlarm(context: Context, action: String) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Request code 0 with the same action gives a matching PendingIntent, so with
        // FLAG_UPDATE_CURRENT a second call replaces the earlier alarm instead of adding one;
        // setPackage keeps the broadcast inside this app.
        val operation = PendingIntent.getBroadcast(context, 0, Intent(action).setPackage(context.packageName),
                PendingIntent.FLAG_UPDATE_CURRENT)
        // ELAPSED_REALTIME does not wake the device, so a due alarm waits until it is awake; the
        // first one fires an hour from now.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, operation)
    }

    fun uploadScreenshot(flag: Int) {
        // The flag is passed to reportScreenshot unchanged, and the response is posted for
        // MainFragment.
        addDisposable(UserModel().reportScreenshot(flag)?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<ScreenshotBackEntity>() {
                    override fun onSuccess(data: ScreenshotBackEntity?) {
                        screenshotBackLiveData.value = data
                    }

                    override fun onFailure(message: String?) {
                        LogHelper.e("screenshot report: $message")
                    }
                }))
    }

    fun loadTeamSetting() {
        addDisposable(SettingModel().getTeamSetting(false)?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<TeamSettingEntity>() {
                    override fun onSuccess(data: TeamSettingEntity?) {
                        teamSettingLiveData.value = data
                    }

                    // Unlike the loaders whose failures are only logged, this error is shown to
                    // the user through messageLiveData.
                    override fun onFailure(message: String?) {
                        messageLiveData.value = message
                    }
                }))
    }

    /** Saves the minimum gift for 1-on-1 team invites, keeping the other 1-on-1 settings as they are. */
    fun setOneToOneTeamSettings(amount: Int) {
        addDisposable(SettingModel().saveP2pSetting(amount, null, null)?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any>() {
                    // The cached entity is changed in place and not posted again, so observers are
                    // not notified; nothing changes if no TeamSettingEntity has been loaded yet.
                    override fun onSuccess(data: Any?) {
                        (teamSettingLiveData.value as? TeamSettingEntity)?.gift_limit = amount
                    }

                    override fun onFailure(message: String?) {
                        messageLiveData.value = message
                    }
                }))
    }
}

/*
 * Backs a user homepage screen. loadUserHome fetches the target user's home data and access data
 * together, keeps them in a cache, and publishes the merged result through userHome. Other methods
 * read the latest userHome value: the button and WeChat handlers pass its access block to
 * accessModel before routing, and cacheUserHome saves it. checkHomepageView and canViewHomepage
 * decide from the local user's sex, VIP flag, rank and auth flags whether the page may be opened.
 * For some viewers they also check a homepage quota kept in the lazily cached privilegeUse, and
 * checkHomepageView records each new view in that same object.
 */
package com.garlavo.liudao.ui.sand.home

import android.arch.lifecycle.MutableLiveData
import com.google.gson.reflect.TypeToken
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.base.PaymentViewModel
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.WechatUnlockViewModel
import com.garlavo.liudao.cache.CacheStore
import com.garlavo.liudao.genderPronoun
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.BlacklistModel
import com.garlavo.liudao.model.HomeViewCheck
import com.garlavo.liudao.model.UserAccessModel
import com.garlavo.liudao.model.UserHomeModel
import com.garlavo.liudao.model.entity.AppConfigEntity
import com.garlavo.liudao.model.entity.AuthStatusEntity
import com.garlavo.liudao.model.entity.PrivilegeUseEntity
import com.garlavo.liudao.model.entity.UserAccessEntity
import com.garlavo.liudao.model.entity.UserHomeEntity
import com.garlavo.liudao.model.entity.UserLabelEntity
import com.garlavo.liudao.model.table.ChatUnlockTable
import com.garlavo.liudao.ui.sand.FollowViewModel
import com.renvafen.utils.LogHelper
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class HomeViewModel : BaseViewModel() {

    val userHome = MutableLiveData<UserHomeEntity>()
    val authStatusList = MutableLiveData<List<AuthStatusEntity>>()
    val submitResult = MutableLiveData<Any>()

    /**
     * Receives the type passed to sendAction once that request succeeds, so observers can tell
     * which action completed.
     */
    val stateResult = MutableLiveData<Int>()
    var actionState = 0
    /**
     * Set to 5 after routing to a private chat in handleButtonClick and to 6 after routing a
     * WeChat exchange in handleWechatPrompt, together with pendingState.
     */
    var displayState = 0
    var pendingState = 0

    /**
     * Child view models that share this screen's lifetime; clearDisposables clears each of them
     * along with this model.
     */
    val sandModel = FollowViewModel()
    val unlockModel = PaymentViewModel()
    val accessModel = WechatUnlockViewModel()

    /**
     * 特权使用记录
     */
    var privilegeUse: PrivilegeUseEntity? = null
        get() {
            // Loaded from accessModel on first read and kept afterwards. If it loads as null, each
            // later read asks again. The quota checks below change this cached object in memory.
            if (field == null) {
                field = accessModel.getPrivilegeUse()
            }
            return field
        }
        private set

    /**
     * 应用配置
     */
    var appConfig: AppConfigEntity? = null
        get() {
            // Same lazy pattern as privilegeUse, read from the application-wide config.
            if (field == null) {
                field = LiuDaoApplication.instance.appConfig
            }
            return field
        }
        private set

    /**
     * 首页交互检查
     * @param to String? 目标用户
     * @param sex Int? 目标用户性别
     * @param weslyType Int 不为1时提示账号异常
     * @return HomeViewCheck
     */
    fun checkHomepageView(to: String?, sex: Int?, weslyType: Int): HomeViewCheck {
        // Viewing your own page skips every check and returns a default HomeViewCheck.
        if (!LocalDataCache.isCurrentUser(to)) {
            val me = LocalDataCache.userInfoTable
            val mySex = me.sex
            // Any weslyType other than 1 blocks the page with code 4, whatever the viewer's sex.
            if (weslyType == 1) {
                //如果是女性
                if (mySex == 2) {
                    // A female viewer opening another female's page needs album auth first (code
                    // 2). This is checked before the quota, so the quota is never spent in that
                    // case.
                    if (sex != null && sex == 2 && me.album_auth != 1) {//未完成相册认证
                        return HomeViewCheck("请先完成相册认证", "完成认证后可以查看女性主页", getString(R.string.to_auth), 2)
                    } else if (sex != null && sex == 2 && me.rank <= 0) {//查看其他女神
                        val privilegeUse = privilegeUse
                        val total = (privilegeUse?.homepage?.total ?: 0) - (privilegeUse?.homepage?.cost ?: 0)
                        // When view_users is null, the new list is attached to homepage so that
                        // later additions persist. If homepage itself is null, the list stays
                        // detached and nothing is recorded.
                        val realUserList = privilegeUse?.homepage?.view_users ?: ArrayList<String>().apply {
                            privilegeUse?.homepage?.view_users = this
                        }
                        val contains = realUserList.contains(to)
                        if (total <= 0 && !contains) {
                            return HomeViewCheck(
                                    "查看次数已用完", "成为女神合伙人，可无限查看主页",
                                    getString(R.string.to_invite_no_limit),
                                    3
                            )
                        } else {
                            // Only a user opened for the first time is recorded and charged. For
                            // example total 5 and cost 2 become cost 3, leaving 2. A null target
                            // is stored as an empty string.
                            if (privilegeUse?.homepage != null && !contains) {
                                realUserList.add(to ?: "")
                                privilegeUse.homepage?.cost = (privilegeUse.homepage?.cost ?: 0) + 1
                            }
                        }
                    }
                } else {//男性
                    // Male viewers without VIP use the same quota logic. They get code 1, and the
                    // message shows the daily total.
                    if (me.is_vip != 1) {
                        val privilegeUse = privilegeUse
                        val total = (privilegeUse?.homepage?.total ?: 0) - (privilegeUse?.homepage?.cost ?: 0)
                        val realUserList = privilegeUse?.homepage?.view_users ?: ArrayList<String>().apply {
                            privilegeUse?.homepage?.view_users = this
                        }
                        val contains = realUserList.contains(to)
                        if (total <= 0 && !contains) {
                            return HomeViewCheck(
                                    "今日查看次数已用完", "非诚意会员每天只能查看" + privilegeUse?.homepage?.total + "位女士",
                                    getString(R.string.become_vip_no_limit),
                                    1
                            )
                        } else {
                            if (privilegeUse?.homepage != null && !contains) {
                                realUserList.add(to ?: "")
                                privilegeUse.homepage?.cost = (privilegeUse.homepage?.cost ?: 0) + 1
                            }
                        }
                    }
                }
            } else {
                return HomeViewCheck("该用户账号异常", "暂时无法浏览" + genderPronoun(sex) + "的主页", "返回", 4)
            }
        }
        // The no-argument HomeViewCheck is returned whenever viewing is allowed.
        return HomeViewCheck()
    }

    /**
     * 提交用户操作，成功后发送操作类型
     * @param type Int
     * @param uid String?
     */
    fun sendAction(type: Int, uid: String?) {
        // Sends the action type and uid to removeFromBlacklist. On success the type is echoed to
        // stateResult; a failure message goes to messageLiveData.
        addDisposable(
                BlacklistModel().removeFromBlacklist(type, uid)
                        ?.ioToMainThread()
                        ?.subscribeWith(object : ResultObserver<Any>() {
                            override fun onSuccess(t: Any?) {
                                stateResult.value = type
                            }

                            override fun onFailure(msg: String?) {
                                messageLiveData.value = msg
                            }
                        })
        )
    }

    /**
     * 构造认证列表
     * @param user User
     */
    fun buildAuthList(user: UserHomeEntity.User?, access: UserAccessEntity?) {
        // Builds the badges in a fixed order: how the user registered, head auth, album auth or an
        // unverified notice, then car. The pronoun is chosen from the target's sex.
        val sex = user?.sex
        val pronoun = genderPronoun(sex)

        val localUser = LocalDataCache.userInfoTable
        val attribute = localUser.attribute

        val list = ArrayList<AuthStatusEntity>()
        // The registration line is added only for a male target, only when the local user's
        // attribute is not 3, and only for register_type 1 to 3.
        if (sex != null && sex == 1 && attribute != 3) {
            when (user?.register_type) {
                1 -> {
                    list.add(AuthStatusEntity("${pronoun}通过好友邀请进入甜心世界", type = 5))
                }
                2 -> {
                    list.add(AuthStatusEntity("${pronoun}通过购买邀请码进入甜心世界", type = 5))
                }
                3 -> {
                    list.add(AuthStatusEntity("${pronoun}通过系统邀请码进入甜心世界", type = 5))
                }
            }
        }

        if (user != null && user.head_auth == 1) {
            //拥有头像认证
            list.add(AuthStatusEntity("面容识别头像为本人", type = 1))
        }
        // With album auth, an added video auth attaches the video, its cover and access's
        // show_video flag. A female without album auth gets an unverified badge instead: type -2
        // when she has head auth, otherwise type 0.
        if (user != null && user.album_auth == 1) {
            //拥有相册认证
            if (user.video_auth == 1) {
                list.add(AuthStatusEntity("面容识别+人工视频验证照片为本人", user.video, user.video_cover,
                        access?.show_video, type = 2))
            } else {
                list.add(AuthStatusEntity("面容识别照片为本人", type = 2))
            }
        } else if (sex == 2) {
            //女性
            if (user?.head_auth == 1) {
                list.add(AuthStatusEntity("${pronoun}还未认证真实性", type = -2))
            } else {
                list.add(AuthStatusEntity("${pronoun}还未认证真实性", type = 0))
            }
        }

        // car_auth of 1 or 2 adds a badge whose text joins the brand name and car name, with the
        // brand icon as logo.
        if ((user?.car_auth ?: 0) in 1..2) {
            //拥有买车认证
            list.add(AuthStatusEntity("${user?.car_brand_name}" + "${user?.car_name}",
                    brandLogo = user?.car_brand_icon, type = 4))
        }
        authStatusList.value = list
    }

    /**
     * 缓存用户主页
     * @param to String? 目标用户
     */
    fun cacheUserHome(to: String?) {
        // Wraps the current userHome value in an HttpResult with an empty message and code "1000",
        // then stores it under a per-user key.
        val cacheKey = "getUserHomeInfo?userId=${to}"
        val cacheData = HttpResult("", "1000", userHome.value)
        LocalDataCache.saveToCache(cacheKey, cacheData)
    }

    /**
     * 保存聊天解锁记录
     * @param id String?
     */
    fun saveChatUnlock(id: String?, status: Int) {
        // Stores the unlock with the current time in milliseconds as its first field and false as
        // its last.
        LocalDataCache.saveChatUnlock(
                ChatUnlockTable(System.currentTimeMillis(), id, status, false))
    }

    /**
     * 获取用户主页
     * @param to String? 目标用户
     */
    fun loadUserHome(to: String?, lon: Double?, lat: Double?) {
        // One cache entry per target user. The TypeToken keeps the generic
        // HttpResult<UserHomeEntity> type so the cached JSON can be read back.
        val cacheKey = "getUserHome?userId=${to}"
        val typeToken = object : TypeToken<HttpResult<UserHomeEntity>>() {}.type

        val rawObservable = UserHomeModel().getHomePage(to, lon, lat)
                ?.doOnNext {
                    //--注入标签
                    it.data?.user?.let { user ->
                        if (user.sex == 2) {//女性展示职业标签
                            user.about_me?.let { about ->
                                val jobTag = user.job2_name
                                if (jobTag != null && jobTag.isNotEmpty()) {
                                    about.add(0, UserLabelEntity(-1, jobTag))
                                }
                            }
                        }
                    }
                }
                ?.subscribeOn(Schedulers.io())
        // Both requests subscribe on the io scheduler, so they run concurrently. combineLatest
        // emits only after each has produced a value, and it copies the access data into
        // home.data.
        val accessRequest = UserAccessModel()
                .getUserAccess(to)
                ?.subscribeOn(Schedulers.io())

        // The last argument is true only while no home data has been loaded yet on this model.
        addDisposable(CacheStore.loadWithCache(cacheKey, typeToken, Observable.combineLatest(rawObservable, accessRequest,
                        BiFunction { home, access ->
                            home.data?.access = access.data
                            home
                        }), userHome.value == null)
                .ioToMainThread()
                .subscribeWith(object : ResultObserver<UserHomeEntity>() {
                    override fun onSuccess(t: UserHomeEntity?) {
                        userHome.value = t
                    }

                    override fun onFailure(msg: String?) {
                        messageLiveData.value = msg
                    }
                }))
    }

    /**
     * 提交
     * @param myWechat String? 提交成功后保存为当前用户的微信
     */
    fun submitWechat(wechat: String?, id: String?, myWechat: String? = null) {
        // WechatSaver runs on the response before it reaches the observer. So the local user's
        // WeChat is already saved, and the refresh event already posted, by the time submitResult
        // changes.
        val submit = UserHomeModel().applyHome(wechat, id, myWechat)
                ?.doOnNext(WechatSaver(myWechat))
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any>() {
                    override fun onSuccess(t: Any?) {
                        submitResult.value = t
                    }

                    override fun onFailure(msg: String?) {
                        messageLiveData.value = msg
                    }
                })
        addDisposable(submit)
    }

    /**
     * 是否可以查看主页
     * @param to String? 目标用户
     * @param sex Int? 性别
     * @return Boolean
     */
    fun canViewHomepage(to: String?, sex: Int?): Boolean {
        // A read-only version of the homepage check. It never spends quota or records users. For
        // female viewers it checks head auth rather than album auth, and it ignores weslyType and
        // rank. Example: a male non-VIP with total 2 and cost 2 can reopen only users already in
        // view_users.
        var can = true
        val me = LocalDataCache.userInfoTable
        val mySex = me.sex
        if (mySex == 2 && !LocalDataCache.isCurrentUser(to)
                && sex != null && sex == 2 && me.head_auth != 1) {//未完成头像认证
            can = false
        } else if (mySex == 1 && !LocalDataCache.isCurrentUser(to) && me.is_vip != 1) {//非诚意会员
            val total = (privilegeUse?.homepage?.total ?: 0) - (privilegeUse?.homepage?.cost ?: 0)
            val contains = privilegeUse?.homepage?.view_users?.contains(to) ?: false
            if (total <= 0 && !contains) {
                can = false
            }
        }
        return can
    }

    /**
     * 提交印象评价
     * @param uid String?
     */
    fun submitImpressionReview(uid: String?) {
        // The outcome is only logged by ImpressionSubmitObserver; nothing is published to the UI.
        UserHomeModel().impressionEvaluate(uid)
                ?.ioToMainThread()
                ?.subscribeWith(ImpressionSubmitObserver())
    }

    /**
     * 上报360相册已查看状态
     * @param userId String?
     */
    fun reportAlbumViewed(userId: String?) {
        // Reports that the target's 360 album was viewed; success and failure are only logged.
        UserHomeModel().recordClickFloat(userId)
                ?.ioToMainThread()
                ?.subscribeWith(AlbumReportObserver())
    }

    override fun clearDisposables() {
        // Also clears the three child models so their requests stop together with this screen's
        // requests.
        super.clearDisposables()
        sandModel.clearDisposables()
        unlockModel.clearDisposables()
        accessModel.clearDisposables()
    }

    /**
     * 按钮点击处理
     */
    fun handleButtonClick() {
        val access = userHome.value?.access
        // accessModel reads userAccess in the calls below, so it must be assigned before any
        // routing.
        accessModel.userAccess = access
        val userInfo = LocalDataCache.userInfoTable
        // button_type 2, 4 and 5 open chat directly, 3 opens team publishing, and 1 depends on
        // im_status. A null access or any other type shows accessModel.useTip.
        when (access?.button_type) {
            2, 5, 4 -> {
                accessModel.openChat()
            }
            1 -> {
                if (access.im_status == 1) {//进入直接聊天
                    accessModel.openChat()
                } else {
                    // Here a female local user whose target access rank is <= 0 is sent to invite
                    // friends instead of a private chat.
                    if (userInfo.sex == 2 && access.rank <= 0) {//去邀请好友
                        accessModel.showInviteFriendDialog()
                    } else {
                        accessModel.routePrivateChat()
                        displayState = 5
                        pendingState = 5
                    }
                }
            }
            3 -> {
                accessModel.openTeamPublish()
            }
            else -> {
                messageLiveData.value = accessModel.useTip
            }
        }
    }

    /**
     * 处理微信解锁
     */
    fun handleWechatPrompt() {
        val access = userHome.value?.access
        accessModel.userAccess = access
        // Nothing happens unless accessModel allows the exchange. If wechat_must_teamp2p is 1, the
        // flow goes through a team chat instead of a direct WeChat exchange.
        if (accessModel.checkCanExchangeWechat()) {
            if (access?.wechat_must_teamp2p == 1) {
                accessModel.routeTeamChat()
            } else {
                accessModel.routeWechatExchange()
            }
            displayState = 6
            pendingState = 6
        }
    }

    //更新微信
    private class WechatSaver(private val wechat: String?) : Consumer<HttpResult<Any>> {
        /**
         * Acts only on a successful response. It saves the WeChat into the local user when one was
         * given, and always posts "refresh_user_access" on RxBus so other screens can reload
         * access data.
         */
        override fun accept(response: HttpResult<Any>) {
            handleResult(response)
        }

        private fun handleResult(response: HttpResult<Any>) {
            when {
                response.isSuccess -> {
                    //更新当前用户微信
                    if (wechat != null) {
                        val user = LocalDataCache.userInfoTable
                        user.wechat = wechat
                        LocalDataCache.saveUserInfo(user)
                    }
                    RxBus.getInstance().post("refresh_user_access")
                }
            }
        }
    }

    //印象评价提交观察者
    private class ImpressionSubmitObserver : ResultObserver<Any>() {
        /**
         * Logs success at info level; failures are logged at error level with the message.
         */
        override fun onSuccess(t: Any?) {
            LogHelper.info("触发印象评价提交成功")
        }

        override fun onFailure(msg: String?) {
            LogHelper.error("触发印象评价提交失败>>>$msg")
        }
    }

    //360相册已查看上报观察者
    private class AlbumReportObserver : ResultObserver<Any>() {
        /**
         * Unlike ImpressionSubmitObserver, this logs failures at info level too.
         */
        override fun onSuccess(t: Any?) {
            LogHelper.info("上报360相册已查看成功")
        }

        override fun onFailure(msg: String?) {
            LogHelper.info("上报360相册已查看失败>>>$msg")
        }
    }
}

/*
 * Drives the login and profile-completion screens by running RxJava requests and publishing their
 * results to LiveData. Most request methods follow the same path: a model or API call, then an
 * optional doOnNext step that stores the emitted data, then ioToMainThread, then a ResultObserver
 * whose onSuccess and onFailure write LiveData. Generic outcomes go to the inherited eventLiveData
 * and messageLiveData, while list and status results go to dedicated LiveData that the getters
 * create lazily and cache. Subscriptions passed to addDisposable are released by clearDisposables,
 * which also clears and drops the nested UploadViewModel and PaymentViewModel. The selected city
 * is state shared by loadCityTreeWithLocation and the selectedCity accessors.
 */
package com.garlavo.liudao.ui.login

import android.arch.lifecycle.MutableLiveData

import cn.jpush.android.api.JPushInterface

import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.readAssetText
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.base.PaymentViewModel
import com.garlavo.liudao.base.UploadViewModel
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.model.BannerModel
import com.garlavo.liudao.model.CityRepository
import com.garlavo.liudao.model.CompleteProfileApi
import com.garlavo.liudao.model.IpLocationModel
import com.garlavo.liudao.model.InviteModel
import com.garlavo.liudao.model.JobListModel
import com.garlavo.liudao.model.LabelListModel
import com.garlavo.liudao.model.LoginFailureData
import com.garlavo.liudao.model.SecurityModel
import com.garlavo.liudao.model.StyleModel
import com.garlavo.liudao.model.UserModel
import com.garlavo.liudao.model.entity.AlbumAddEntity
import com.garlavo.liudao.model.entity.AppConfigEntity
import com.garlavo.liudao.model.entity.ApplyInviteEntity
import com.garlavo.liudao.model.entity.ChannelCheckEntity
import com.garlavo.liudao.model.entity.CityListEntity
import com.garlavo.liudao.model.entity.CityTreeEntity
import com.garlavo.liudao.model.entity.CommonListEntity
import com.garlavo.liudao.model.entity.JobListEntity
import com.garlavo.liudao.model.entity.LabelListEntity
import com.garlavo.liudao.model.entity.LoginBannerEntity
import com.garlavo.liudao.model.entity.LoginInfoEntity
import com.garlavo.liudao.model.entity.StyleListEntity
import com.garlavo.liudao.model.entity.UserLabelEntity
import com.renvafen.litedao.LiteDao
import com.renvafen.utils.GsonUtil
import com.renvafen.utils.LogHelper
import com.renvafen.utils.UiUtils

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

import java.util.concurrent.TimeUnit

class LoginViewModel : BaseViewModel() {

    /**
     * Each LiveData field stays null until its getter first runs, so observers and writers must
     * always go through the getter to share one instance.
     */
    private var cityTree: MutableLiveData<CityTreeEntity>? = null
    private var styleList: MutableLiveData<List<StyleListEntity>>? = null
    private var smsCodeResult: MutableLiveData<Any>? = null
    private var bannerList: MutableLiveData<List<LoginBannerEntity>>? = null
    private var channelCheck: MutableLiveData<ChannelCheckEntity>? = null
    private var jobList: MutableLiveData<List<JobListEntity>>? = null
    private var naturalInviteCode: MutableLiveData<String>? = null
    private var linkInviteCode: MutableLiveData<String>? = null
    private var nicknameStatus: MutableLiveData<Int>? = null
    private var labelList: MutableLiveData<List<LabelListEntity>>? = null
    private var userInfo: MutableLiveData<Any>? = null
    private var bindState: MutableLiveData<LoginFailureData>? = null
    /**
     * Nested view models created on demand by getDataModel and getPaymentModel and reset to null
     * by clearDisposables.
     */
    private var dataModel: UploadViewModel? = null
    /**
     * Set by loadCityTreeWithLocation to the city chosen for the IP location, or to the first
     * city; it can also be set from outside through setSelectedCity.
     */
    private var selectedCity: CityListEntity? = null
    private var paymentModel: PaymentViewModel? = null

    /**
     * The first call creates the LiveData and stores it, and every later call returns that same
     * instance; the other getters below follow the same pattern.
     */
    fun getSmsCodeResult() = smsCodeResult ?: MutableLiveData<Any>().also { smsCodeResult = it }

    fun getBindState() = bindState ?: MutableLiveData<LoginFailureData>().also { bindState = it }

    fun getLinkInviteCode() = linkInviteCode ?: MutableLiveData<String>().also { linkInviteCode = it }

    fun getNaturalInviteCode() = naturalInviteCode ?: MutableLiveData<String>().also { naturalInviteCode = it }

    fun getStyleList() = styleList ?: MutableLiveData<List<StyleListEntity>>().also { styleList = it }

    fun getSelectedCity(): CityListEntity? {
        return selectedCity
    }

    fun getCityTree() = cityTree ?: MutableLiveData<CityTreeEntity>().also { cityTree = it }
    fun getJobList() = jobList ?: MutableLiveData<List<JobListEntity>>().also { jobList = it }

    fun getNicknameStatus() = nicknameStatus ?: MutableLiveData<Int>().also { nicknameStatus = it }

    fun getLabelList() = labelList ?: MutableLiveData<List<LabelListEntity>>().also { labelList = it }

    fun getUserInfo() = userInfo ?: MutableLiveData<Any>().also { userInfo = it }

    fun getBannerList() = bannerList ?: MutableLiveData<List<LoginBannerEntity>>().also { bannerList = it }

    fun getChannelCheck() = channelCheck ?: MutableLiveData<ChannelCheckEntity>().also { channelCheck = it }

    /**
     * After clearDisposables nulls the field, the next call builds a fresh UploadViewModel.
     */
    fun getDataModel() = dataModel ?: UploadViewModel().also { dataModel = it }

    fun getPaymentModel() = paymentModel ?: PaymentViewModel().also { paymentModel = it }

    fun setSelectedCity(data: CityListEntity?) {
        this.selectedCity = data
    }

    fun refreshLoginInfo(s2CState: Int) {
        // The source's emission is flat-mapped through CityLoginFunction with the given state, and
        // each result goes to LoginInfoSaver before the observer sees it.
        val load = Observable.create(IpAdcodeSource)
            .flatMap(CityLoginFunction(s2CState))
            .doOnNext(LoginInfoSaver.instance)
        val block = load.ioToMainThread()
        addDisposable(block.subscribeWith(object : ResultObserver<LoginInfoEntity>() {
            override fun onFailure(message: String?) {
                messageLiveData.value = message
            }

            override fun onSuccess(data: LoginInfoEntity?) {
                eventLiveData.value = data
            }
        }))
    }

    fun sendSmsCode(phone: String, ticket: String?, randStr: String?) {
        // The captcha ticket and random string are passed through unchanged, and a success value
        // is published as is to the SMS result LiveData.
        addDisposable(SecurityModel().getSmsCode(phone, ticket, randStr)
            ?.ioToMainThread()?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    getSmsCodeResult().value = data
                }

                override fun onFailure(message: String?) {
                    messageLiveData.value = message
                }
            }))
    }

    fun bindMobile(mobile: String?, smsCode: String?) {
        // PhoneUpdateConsumer runs for each emitted result, before the result reaches the
        // observer, and receives the mobile number sent to the server.
        val block = SecurityModel().bindMobile(mobile, smsCode)
            ?.doOnNext(PhoneUpdateConsumer(mobile))
        addDisposable(block?.ioToMainThread()?.subscribeWith(object : ResultObserver<Any>() {
            override fun onSuccess(obj: Any?) {
                eventLiveData.value = obj
            }

            override fun onFailure(message: String?) {
                messageLiveData.value = message
            }
        }))
    }

    fun updateJob(jobId: Int?) {
        // This is the first of several profile steps (name, size, invite code, range, labels,
        // album, avatar, style, body) that share one shape: a CompleteProfileApi call,
        // LoginInfoSaver on each emission, the entity on eventLiveData on success and the text on
        // messageLiveData on failure.
        val block = CompleteProfileApi().completeJob(jobId)
            .doOnNext(LoginInfoSaver.instance)
        addDisposable(block.ioToMainThread().subscribeWith(object : ResultObserver<LoginInfoEntity>() {
            override fun onSuccess(data: LoginInfoEntity?) {
                eventLiveData.value = data
            }

            override fun onFailure(errorMsg: String?) {
                messageLiveData.value = errorMsg
            }
        }))
    }

    fun verifyInviteCode(code: String?) {
        // The response is handed to NoOpHttpCallback, and nothing is written to this view model's
        // LiveData.
        InviteModel().verifyInviteCode(code)
            .ioToMainThread().subscribeWith(NoOpHttpCallback())
    }

    fun applyInvite(city: String, channel: String?, wechat: String?, recommendMobile: String?, description: String?) {
        // ApplyInviteConsumer runs on each emission before the observer, which then forwards the
        // entity to eventLiveData.
        val block = InviteModel().applyInvite(city, channel, wechat, recommendMobile, description)
            .doOnNext(ApplyInviteConsumer)
        addDisposable(block.ioToMainThread().subscribeWith(object : ResultObserver<ApplyInviteEntity>() {
            override fun onSuccess(data: ApplyInviteEntity?) {
                eventLiveData.value = data
            }

            override fun onFailure(errorMsg: String?) {
                messageLiveData.value = errorMsg
            }
        }))
    }

    fun login(loginToken: String?, mobile: String?, smsCode: String?, password: String?, openId: String?, code: String?, type: Int) {
        // All local login state is written inside doOnNext, so it is stored before onSuccess fires
        // and the screen reacts.
        addDisposable(SecurityModel().login(loginToken, mobile, smsCode, password, openId, code, type)
            ?.doOnNext { result ->
                val baseInfo = result.data?.base_info
                // Without base_info nothing is stored, but the result is still passed on to
                // onSuccess.
                if (baseInfo != null) {
                    val userId = baseInfo.user_id
                    val token = result.data?.token
                    // A null token is stored as an empty string, and a null user id is stored the
                    // same way.
                    UserPrefs.instance?.userToken = token ?: ""
                    UserPrefs.instance?.userIsLogin = true
                    UserPrefs.instance?.setUserId(userId ?: "")
                    // This runs after the token, login flag and user id are written to UserPrefs.
                    LiteDao.refreshLiteDao()
                    // The cached user table is updated from base_info and then saved, and the push
                    // alias below is read from this same table.
                    val table = LocalDataCache.userInfoTable
                    table.setUserInfo(baseInfo)
                    LocalDataCache.saveUserInfo(table)
                    // Push is resumed if it was stopped, before the alias is set for the newly
                    // logged-in user.
                    if (JPushInterface.isPushStopped(context)) {
                        JPushInterface.resumePush(context)
                    }
                    JPushInterface.setAlias(context, 1234, table.jpush_alias)
                    LocalDataCache.applyInviteEntity = baseInfo.apply_data
                    // The app config is replaced with an entity that carries only
                    // base_info.display, and the other four arguments are null.
                    LiuDaoApplication.instance.appConfig = AppConfigEntity(null, null, baseInfo.display, null, null)
                }
            }?.ioToMainThread()?.subscribeWith(object : ResultObserver<LoginInfoEntity>() {
                override fun onSuccess(loginEntity: LoginInfoEntity?) {
                    eventLiveData.value = loginEntity
                }

                override fun onFailure(errorMsg: String?) {
                }

                // Server failure states are mapped here: "103" yields bind type 2 with no
                // credentials, and "202" yields bind type 1 carrying the openId and code,
                // so the screen can continue a third-party bind. Any other state is shown as a
                // plain error message.
                override fun dispatchFailure(errorMsg: String?, state: String?) {
                    when (state) {
                        "103" -> getBindState().value = LoginFailureData(null, null, 2)
                        "202" -> getBindState().value = LoginFailureData(openId, code, 1)
                        else -> messageLiveData.value = errorMsg
                    }
                }
            }))
    }

    fun updateName(nickname: String?, wechat: String?, hide: Int) {
        addDisposable(CompleteProfileApi().completeName(nickname, wechat, hide)
            .doOnNext(LoginInfoSaver.instance)
            .ioToMainThread().subscribeWith(object : ResultObserver<LoginInfoEntity>() {
                override fun onSuccess(data: LoginInfoEntity?) {
                    eventLiveData.value = data
                }

                override fun onFailure(errorMsg: String?) {
                    messageLiveData.value = errorMsg
                }
            }))
    }

    fun updateSize(skin: String?, shoeSize: Int, cupSize: String?, clothingSize: String?) {
        addDisposable(CompleteProfileApi().completeSize(skin, shoeSize, cupSize, clothingSize)
            .doOnNext(LoginInfoSaver.instance)
            .ioToMainThread().subscribeWith(object : ResultObserver<LoginInfoEntity>() {
                override fun onSuccess(data: LoginInfoEntity?) {
                    eventLiveData.value = data
                }

                override fun onFailure(errorMsg: String?) {
                    messageLiveData.value = errorMsg
                }
            }))
    }

    fun getInviteCodeByLink(url: String?) {
        // Only a non-blank code is published, and failures are ignored without a message.
        InviteModel().getInviteCode(url)
            .ioToMainThread().subscribeWith(object : ResultObserver<String>() {
                override fun onSuccess(data: String?) {
                    // An empty or null code is not published, so observers never receive a blank
                    // code.
                    if (!data.isNullOrEmpty()) {
                        getLinkInviteCode().value = data
                    }
                }

                override fun onFailure(errorMsg: String?) {

                }
            })
    }

    fun loadUserInfo() {
        // getLoginInfo must return a non-null observable, because the !! throws otherwise.
        val load = UserModel().getLoginInfo()!!
            .doOnNext(LoginInfoSaver.instance)
        load.ioToMainThread().subscribeWith(object : ResultObserver<LoginInfoEntity>() {
            override fun onFailure(message: String?) {
                messageLiveData.value = message
            }

            override fun onSuccess(t: LoginInfoEntity?) {
                // A response without base_info is treated as a failure, so the user sees the
                // message and userInfo is not updated.
                if (t?.base_info == null) {
                    onFailure("登录信息失效，请重新登录")
                } else {
                    // The apply data is cached before userInfo is published, so observers reacting
                    // to userInfo can read it.
                    LocalDataCache.applyInviteEntity = t.base_info.apply_data
                    getUserInfo().value = t
                }
            }
        })
    }

    fun loadLoginBanners() {
        // Server banners are merged with local resource arrays by position, and when the request
        // fails the local arrays alone supply the banners.
        BannerModel().getLoginBanners()
            .ioToMainThread().subscribeWith(object : ResultObserver<List<LoginBannerEntity>>() {
                override fun onSuccess(data: List<LoginBannerEntity>?) {
                    // A null list publishes nothing, while an empty list is published as an empty
                    // list.
                    if (data != null) {
                        val titles = UiUtils.getStringArray(context, R.array.login_banner_titles)
                        val ids = UiUtils.getResourceIds(context, R.array.login_banner_drawables)
                        for (index in data.indices) {
                            val banner = data[index]
                            // Missing titles and images are filled by index only while local
                            // entries remain; for example, with 3 banners and 2 local titles, a
                            // third banner with no title keeps its empty title.
                            if (banner.title.isNullOrEmpty() && index < titles.size) banner.title = titles[index]
                            if (banner.image.isNullOrEmpty() && index < ids.size) banner.resId = ids[index]
                        }
                        getBannerList().value = data
                    }
                }

                override fun onFailure(message: String?) {
                    val result = ArrayList<LoginBannerEntity>()
                    val titles = UiUtils.getStringArray(context, R.array.login_banner_titles)
                    val ids = UiUtils.getResourceIds(context, R.array.login_banner_drawables)
                    // One banner is built per local title, and each takes the drawable at the same
                    // index.
                    for (index in titles.indices) {
                        result.add(LoginBannerEntity(titles[index], resId = ids[index]))
                    }
                    getBannerList().value = result
                }
            })
    }

    fun checkChannel(city: String?, channel: String?, description: String?) {
        // The examination result is published to the channelCheck LiveData, and errors go to
        // messageLiveData.
        UserModel().channelExamine(city, channel, description)!!
            .ioToMainThread().subscribeWith(object : ResultObserver<ChannelCheckEntity>() {
                override fun onSuccess(channelCheckEntity: ChannelCheckEntity?) {
                    getChannelCheck().value = channelCheckEntity
                }

                override fun onFailure(message: String?) {
                    messageLiveData.value = message
                }
            })
    }

    fun loadJobList() {
        // Only the list inside the response is published, and a null response publishes null.
        addDisposable(JobListModel().getJobList()
            .ioToMainThread().subscribeWith(object : ResultObserver<CommonListEntity<JobListEntity>>() {
                override fun onSuccess(data: CommonListEntity<JobListEntity>?) {
                    getJobList().value = data?.list
                }

                override fun onFailure(message: String?) {
                    messageLiveData.value = message
                }
            }))
    }

    /**
     * The base subscriptions are cleared first, then the nested models; nulling the fields makes
     * the next getter call build new instances.
     */
    override fun clearDisposables() {
        super.clearDisposables()
        // If the nested model was never created, the getter creates one here, clears it and drops
        // it right away.
        getDataModel().clearDisposables()
        getPaymentModel().clearDisposables()
        dataModel = null
        paymentModel = null
    }

    fun loadNaturalInviteCode() {
        // The result reaches the observer 400 ms after the response, and an empty or null code is
        // ignored.
        InviteModel().getNaturalInviteCode()
            .delay(400L, TimeUnit.MILLISECONDS)
            .ioToMainThread().subscribeWith(object : ResultObserver<String>() {
                override fun onSuccess(data: String?) {
                    if (!data.isNullOrEmpty()) getNaturalInviteCode().value = data
                }

                override fun onFailure(message: String?) {
                }
            })
    }

    fun loadStyleList() {
        addDisposable(StyleModel().getStyleList()
            .ioToMainThread().subscribeWith(object : ResultObserver<CommonListEntity<StyleListEntity>>() {
                override fun onSuccess(data: CommonListEntity<StyleListEntity>?) {
                    getStyleList().value = data?.list
                }

                override fun onFailure(message: String?) {
                    messageLiveData.value = message
                }
            }))
    }

    fun loadLabelList(type: Int, sex: Int) {
        // The type and sex are passed unchanged to the label request, and the list from the
        // response replaces any earlier value.
        addDisposable(LabelListModel().getLabelList(type, sex)
            .ioToMainThread().subscribeWith(object : ResultObserver<CommonListEntity<LabelListEntity>>() {
                override fun onSuccess(data: CommonListEntity<LabelListEntity>?) {
                    getLabelList().value = data?.list
                }

                override fun onFailure(message: String?) {
                    messageLiveData.value = message
                }
            }))
    }

    /**
     * 加载省市数据
     */
    fun loadCityTree() {
        // Reads the bundled asset province_city.json and parses it with Gson into an HttpResult of
        // CityTreeEntity, using the generic type from CityTreeResultType; it emits once and then
        // completes.
        val result = Observable.create(ObservableOnSubscribe<HttpResult<CityTreeEntity>> { obs ->
            obs.onNext(GsonUtil.getInstance().fromJson(context.readAssetText("province_city.json"),
                CityTreeResultType().type))
            obs.onComplete()
        }).ioToMainThread().ioToMainThread()
        result.subscribeWith(object : ResultObserver<CityTreeEntity>() {
            override fun onSuccess(data: CityTreeEntity?) {
                getCityTree().value = data
            }

            // A failure is only logged, and no message is shown to the user.
            override fun onFailure(message: String?) {
                LogHelper.error("获取省市数据失败>>>$message")
            }
        })
    }

    fun loadCityTreeWithLocation() {
        // After the server city list arrives, the IP location is fetched inside doOnNext, and the
        // list is reordered in place before it reaches the observer.
        addDisposable(CityRepository().getCityTree()
            .doOnNext { data ->
                val list = data.data?.list
                if (list != null) {
                    val entity = IpLocationModel().fetchIpLocation()
                    // With no location or an empty list, the selection is left unchanged;
                    // otherwise the first city is selected by default.
                    if (entity != null && list.isNotEmpty()) {
                        setSelectedCity(list[0])
                        // A city whose name equals the located province is moved to the front and
                        // selected; for example, [A, B, C] with province B becomes [B, A, C] with
                        // B selected.
                        val find = list.find { it.name == entity.province }
                        find?.let {
                            list.remove(it)
                            list.add(0, it)
                            setSelectedCity(it)
                        }
                    }
                }
            }
            .ioToMainThread().subscribeWith(object : ResultObserver<CityTreeEntity>() {
                override fun onSuccess(data: CityTreeEntity?) {
                    // The selected flag is set in onSuccess, just before the tree is published, so
                    // observers see it already marked.
                    getSelectedCity()?.isSelected = true
                    getCityTree().value = data
                }

                override fun onFailure(message: String?) {
                    messageLiveData.value = message
                }
            }))
    }

    fun updateInviteCode(inviteCode: String?) {
        addDisposable(CompleteProfileApi().completeInviteCode(inviteCode)
            .doOnNext(LoginInfoSaver.instance)
            .ioToMainThread().subscribeWith(object : ResultObserver<LoginInfoEntity>() {
                override fun onSuccess(data: LoginInfoEntity?) {
                    eventLiveData.value = data
                }

                override fun onFailure(errorMsg: String?) {
                    messageLiveData.value = errorMsg
                }
            }))
    }

    fun checkNickname(nickname: String) {
        // A name shorter than 2 characters gives status 2 at once with no request; otherwise a
        // successful check gives 0 and a failed one gives 1.
        if (nickname.isEmpty() || nickname.length < 2) {
            getNicknameStatus().value = 2
        } else {
            // Each call starts its own request, with the response delayed by a 400 ms debounce.
            addDisposable(UserModel().validNick(nickname)!!
                .debounce(400L, TimeUnit.MILLISECONDS)
                .ioToMainThread().subscribeWith(object : ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        getNicknameStatus().value = 0
                    }

                    override fun onFailure(message: String?) {
                        getNicknameStatus().value = 1
                    }
                }))
        }
    }

    fun updateBirthday(birthdayFull: String?) {
        // Unlike the other profile steps, this one runs BirthUpdateConsumer with the submitted
        // birthday instead of LoginInfoSaver.
        addDisposable(CompleteProfileApi().completeBirthday(birthdayFull)
            .doOnNext(BirthUpdateConsumer(birthdayFull))
            .ioToMainThread().subscribeWith(object : ResultObserver<LoginInfoEntity>() {
                override fun onSuccess(data: LoginInfoEntity?) {
                    eventLiveData.value = data
                }

                override fun onFailure(errorMsg: String?) {
                    messageLiveData.value = errorMsg
                }
            }))
    }

    fun updateRange(cityIds: String?) {
        addDisposable(CompleteProfileApi().completeRange(cityIds)
            .doOnNext(LoginInfoSaver.instance)
            .ioToMainThread().subscribeWith(object : ResultObserver<LoginInfoEntity>() {
                override fun onSuccess(data: LoginInfoEntity?) {
                    eventLiveData.value = data
                }

                override fun onFailure(errorMsg: String?) {
                    messageLiveData.value = errorMsg
                }
            }))
    }

    fun submitLabels(labelList: ArrayList<UserLabelEntity>) {
        // The label ids are joined with commas, so ids 3, 7 and 9 become "3,7,9", and an empty
        // list sends an empty string.
        val builder = StringBuilder()
        labelList.forEach {
            if (builder.isEmpty()) builder.append(it.label_id)
            else builder.append(",").append(it.label_id)
        }
        addDisposable(CompleteProfileApi().completeLabel(builder.toString())
            .doOnNext(LoginInfoSaver.instance)
            .ioToMainThread().subscribeWith(object : ResultObserver<LoginInfoEntity>() {
                override fun onSuccess(data: LoginInfoEntity?) {
                    eventLiveData.value = data
                }

                override fun onFailure(errorMsg: String?) {
                    messageLiveData.value = errorMsg
                }
            }))
    }

    fun submitAlbumList(sourceList: ArrayList<AlbumAddEntity>) {
        val json: String
        // up to 15 entries: placeholder entries (source_type -1) are left out
        if (sourceList.size <= 15) {
            val upList = ArrayList<AlbumAddEntity>()
            sourceList.forEach {
                if (it.source_type != -1) upList.add(it)
            }
            json = GsonUtil.getInstance().toJson(upList)
        } else {
            json = GsonUtil.getInstance().toJson(sourceList)
        }
        addDisposable(CompleteProfileApi().completeAlbum(json)
            .doOnNext(LoginInfoSaver.instance)
            .ioToMainThread().subscribeWith(object : ResultObserver<LoginInfoEntity>() {
                override fun onSuccess(data: LoginInfoEntity?) {
                    eventLiveData.value = data
                }

                override fun onFailure(msg: String?) {
                    messageLiveData.value = msg
                }
            }))
    }

    fun submitAlbum(entity: AlbumAddEntity?) {
        // The last argument is 1 only when show_type is -1; a null entity sends null fields and 0,
        // because null is not equal to -1.
        addDisposable(CompleteProfileApi().completeAvatar(entity?.source_url, entity?.cover, entity?.origin_head, if (entity?.show_type == -1) 1 else 0)
            .doOnNext(LoginInfoSaver.instance)
            .ioToMainThread().subscribeWith(object : ResultObserver<LoginInfoEntity>() {
                override fun onSuccess(data: LoginInfoEntity?) {
                    eventLiveData.value = data
                }

                override fun onFailure(errorMsg: String?) {
                    messageLiveData.value = errorMsg
                }
            }))
    }

    fun updateStyle(styleId: Int?) {
        addDisposable(CompleteProfileApi().completeStyle(styleId)
            .doOnNext(LoginInfoSaver.instance)
            .ioToMainThread().subscribeWith(object : ResultObserver<LoginInfoEntity>() {
                override fun onSuccess(data: LoginInfoEntity?) {
                    eventLiveData.value = data
                }

                override fun onFailure(errorMsg: String?) {
                    messageLiveData.value = errorMsg
                }
            }))
    }

    fun updateBody(height: Int?, weight: Int?) {
        // Height and weight are passed as given, and either one may be null.
        addDisposable(CompleteProfileApi().completeBody(height, weight)
            .doOnNext(LoginInfoSaver.instance)
            .ioToMainThread().subscribeWith(object : ResultObserver<LoginInfoEntity>() {
                override fun onSuccess(data: LoginInfoEntity?) {
                    eventLiveData.value = data
                }

                override fun onFailure(errorMsg: String?) {
                    messageLiveData.value = errorMsg
                }
            }))
    }

}

/*
 * Runs the login entry flow. On a fresh start it either opens the main screen and refreshes the
 * stored login in the background, or shows LoginFragment. The refresh saves the returned user info
 * through LoginResultConsumer; the observer then routes to a login step, or posts "user_logout" on
 * failure. A "user_logout" string on RxBus clears prefs, caches, push and cookies, then shows
 * LoginFragment again. WeChat and QQ sign-in start here, with QQ results coming back through
 * onActivityResult, and OpenInstall data is stored on the application.
 */
package com.garlavo.liudao.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import cn.jpush.android.api.JPushInterface
import com.fm.openinstall.OpenInstall
import com.fm.openinstall.listener.AppInstallListener
import com.fm.openinstall.model.AppData
import com.fm.openinstall.model.Error
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.UserPrefs
import com.garlavo.liudao.base.AppPatchLoader
import com.garlavo.liudao.base.AppUpdateChecker
import com.garlavo.liudao.base.QqLoginListener
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.UserModel
import com.garlavo.liudao.model.entity.AppConfigEntity
import com.garlavo.liudao.model.entity.LoginInfoEntity
import com.garlavo.liudao.ui.login.LoginFragment
import com.garlavo.liudao.ui.login.LoginStepNavigator
import com.renvafen.fragmentation.BaseActivity
import com.renvafen.fragmentation.anim.DefaultHorizontalAnimator
import com.renvafen.fragmentation.anim.FragmentAnimator
import com.renvafen.litedao.LiteDao
import com.renvafen.utils.StatusBarUtil
import com.renvafen.utils.UiUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import io.reactivex.functions.Consumer
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class LoginActivity : BaseActivity() {

	/**
	 * Created on first QQ use, once the activity has a context; nullable, and a null instance
	 * makes loginQq do nothing.
	 */
	private val mTencent: Tencent? by lazy { Tencent.createInstance("YOUR_QQ_APP_ID", context) }
	private val mListener: QqLoginListener by lazy { QqLoginListener(context) }

	override fun getLayoutId(): Int {
		return R.layout.activity_login
	}

	override fun onCreateFragmentAnimator(): FragmentAnimator? {
		return DefaultHorizontalAnimator()
	}

	override fun initView(savedInstanceState: Bundle?) {
		StatusBarUtil.setTranslucent(this)
		this.statusBarHeight = StatusBarUtil.setStatusBarLight(this, true)
		// Runs only on first creation, because after recreation the fragment manager restores its
		// fragments and a second root would duplicate them.
		if (savedInstanceState == null) {
			if (UserPrefs.instance?.userIsLogin ?: false) {//有本地用户登录
				goToMain()
				// MainActivity is started without finishing this activity, so the refresh result
				// can still navigate from here.
				loadLoginInfo()
			} else {
				loadRootFragment(R.id.fl_content, LoginFragment.newInstance())
			}
		}

		val upgradeUrl = LiuDaoApplication.instance.upgradeUrl
		// OpenInstall is queried only while no upgradeUrl is stored, because the listener writes
		// the invite code into it.
		if (upgradeUrl.isNullOrEmpty())
			OpenInstall.getInstall(OpenInstallListener)

		AppUpdateChecker(this).checkUpdate()
		AppPatchLoader(this).loadAppPatch()
	}

	@SuppressLint("CheckResult")
	private fun loadLoginInfo() {
		// doOnNext sits after the 2000 ms delay and before ioToMainThread, so the user info is
		// cached before onSuccess reads LocalDataCache.loginStep.
		UserModel().getLoginInfo()
				?.delay(2000, TimeUnit.MILLISECONDS)
				?.doOnNext(LoginResultConsumer)
				?.ioToMainThread()
				?.subscribeWith(object : ResultObserver<LoginInfoEntity>() {
					override fun onSuccess(result: LoginInfoEntity?) {
						clearLoginCache()
						LoginStepNavigator.navigate(LocalDataCache.loginStep, this@LoginActivity)
					}

					// A failed refresh is handled as a logout, which reaches the RxBus handler in
					// registerEvents.
					override fun onFailure(error: String?) {
						clearLoginCache()
						RxBus.getDefault().post("user_logout")
					}
				})
	}

	fun loginWechat() {
		val api = WXAPIFactory.createWXAPI(context.applicationContext, "YOUR_WECHAT_APP_ID", true)
		// 将该app注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID")
		if (!api.isWXAppInstalled) {
			UiUtils.showToast(context, "您还未安装微信客户端")
		} else {
			val req = SendAuth.Req()
			req.scope = "snsapi_userinfo"
			req.state = "wechat_sdk_demo"
			api.sendReq(req)
		}
	}

	fun loginQq() {
		// Starts login only when the session is invalid; a valid session or a null instance does
		// nothing.
		if (mTencent?.isSessionValid == false) {
			mTencent?.login(this@LoginActivity, "all", mListener)
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// 11101: QQ 登录请求码
		if (requestCode == 11101 && resultCode == RESULT_OK) {
			// Uses the same mListener that was passed to login, so the result reaches it.
			Tencent.handleResultData(data, mListener)
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		// Removes the disposable that registerEvents added under this activity.
		RxBus.getDefault().unregister(this)
	}

	override fun registerEvents() {
		super.registerEvents()
		RxBus.getDefault().addDisposable(this, RxBus.getDefault().toObservable(String::class.java)
				.ioToMainThread().subscribeWith(object : RxBusObserver<String>() {
					override public fun onNext(action: String) {
						when (action) {
							"user_logout" -> {
								// Repeated logout posts stop here once the flag is false; a null
								// UserPrefs instance does not stop here.
								if (UserPrefs.instance?.userIsLogin == false) return
								//退出成功
								UserPrefs.instance?.userIsLogin = false
								UserPrefs.instance?.clearUserId()
								UserPrefs.instance?.clearUserToken()
								//清除本地缓存
								LocalDataCache.clear()
								JPushInterface.stopPush(context)
								LiteDao.refreshLiteDao()
								LocalDataCache.clearCookies(context)
								//跳转到登录页
								if (supportFragmentManager.backStackEntryCount > 0) {
									startFragmentWithPop(LoginFragment.newInstance(), 1)
								} else {
									loadRootFragment(R.id.fl_content, LoginFragment.newInstance())
								}
							}
						}
					}
				}))
	}

	/**
	 * Opens the main screen over this one; the login refresh that follows may still route a step here.
	 */
	private fun goToMain() {
		startActivity(Intent(this, MainActivity::class.java))
	}

	/**
	 * Ends the wait of the login refresh.
	 */
	private fun clearLoginCache() {
		dismissLoading()
	}

	object LoginResultConsumer : Consumer<Any> {
		override fun accept(result: Any?) {
			// Expects every item from getLoginInfo to be an HttpResult; the generic type is not
			// checked at runtime.
			handleLoginResult(result as HttpResult<LoginInfoEntity?>)
		}

		private fun handleLoginResult(result: HttpResult<LoginInfoEntity?>) {
			// Without base_info, nothing is cached and appConfig is left unchanged.
			val userInfo = result.data?.base_info ?: return
			val userInfoTable = LocalDataCache.userInfoTable
			userInfoTable.setUserInfo(userInfo)
			//更新用户信息
			LocalDataCache.saveUserInfo(userInfoTable)
			LocalDataCache.applyInviteEntity = userInfo.apply_data
			// Only display is carried over; the new config replaces any earlier one, with its
			// other fields null.
			val config = AppConfigEntity(null, null, userInfo.display, null, null)
			LiuDaoApplication.instance.appConfig = config
		}
	}

	object OpenInstallListener : AppInstallListener {
		override fun onInstallFinish(appData: AppData?, error: Error?) {
			// Written even when error is set, so a null appData stores null.
			LiuDaoApplication.instance.shareUrl = appData?.channel
			val json = appData?.data
			if (!json.isNullOrEmpty()) {
				try {
					// A missing invite_code leaves upgradeUrl empty, so the next start queries
					// OpenInstall again.
					val inviteCode = JSONObject(json).optString("invite_code")
					LiuDaoApplication.instance.upgradeUrl = inviteCode
				} catch (e: JSONException) {
					e.printStackTrace()
				}
			}
		}

	}

}

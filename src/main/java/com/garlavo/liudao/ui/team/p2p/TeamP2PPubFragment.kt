/*
 * Builds and sends a one-to-one team invite for the user id passed in the arguments. onLazyLoad
 * asks the view model for the invite form, and its observer fills in the invitee's name, the gift
 * hint and the minimum roses. Taps on the date, city and theme rows collect the other fields into
 * private state. The city comes from a picker built from a lazily loaded province and city tree,
 * and the theme from a routed page that answers with request code 1. Submit needs a city and a
 * theme; it shows the loading state, which the result and message observers hide again.
 */
package com.garlavo.liudao.ui.team.p2p

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.formatChineseDateTime
import com.garlavo.liudao.formatCompactDateTime
import com.garlavo.liudao.model.ProvinceCityModel
import com.garlavo.liudao.model.entity.TeamThemeEntity
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.widget.DateTimePickerDialog
import com.renvafen.pickerview.OptionsPicker
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteRegistry
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.RegexUtils
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_team_p2p_pub.*

/**
 * 一对一组队邀请页：邀请 user_id 组队，选时间（不选即时间再议）、城市、主题和诚意玫瑰数（不少于对方要求），
 * 发出后进入该组队的详情
 */
@PageName(value = "1V1组队邀请页")
class TeamP2PPubFragment : LifecycleFragment<TeamP2pViewModel>(), View.OnClickListener {
    var userId: String? = null
    var titleText: String? = null
    var buttonText: String? = null
    // Compact-formatted invite time, or null when no time was picked; submit still sends with
    // null.
    private var dateTime: String? = null
    // Null until a city is located or picked; submit refuses to send while it is null.
    private var cityId: Int? = null
    private var themeId: Int? = null
    // The least giftNum may drop to, taken from the form's gift_limit and never below 1.
    private var giftLimit = 1
    private var giftNum = 1
    private var cityPicker: OptionsPicker<String>? = null
    // Handed to loadCityTree and read by the picker; cityNames[p][c] must line up with
    // model.cityIdList[p][c], since a selection looks up both by the same indices.
    private val provinceNames = ArrayList<String>()
    private val cityNames = ArrayList<List<String>>()

    override fun getLayoutId(): Int = R.layout.fragment_team_p2p_pub

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        // titleText and buttonText are read just below, so the argument fields must be set before
        // this line (Param.bindParam sets them).
        Router.getInstance().inject(this)
        title_bar.setLeftLayoutClickListener { pop() }
        if (!titleText.isNullOrEmpty()) title_bar.setTitle(titleText)
        if (!buttonText.isNullOrEmpty()) btn_submit.text = buttonText
        listOf(ll_select_date, ll_select_city, ll_select_theme, iv_gift_minus, iv_gift_plus, btn_submit).forEach { it.setOnClickListener(this) }
        // The located city comes first, as on the team publish form.
        val located = LiuDaoApplication.instance.cityId
        // The numeric check keeps toInt from throwing; a non-numeric id leaves cityId null, so the
        // user must pick a city.
        if (located != null && RegexUtils.isNumeric(located)) {
            cityId = located.toInt()
            tv_select_city.text = LiuDaoApplication.instance.cityName
        }
    }

    override fun initObserver() {
        viewModel.getPubEntity().observe(this, Observer { pub ->
            tv_invitee_name.text = pub?.invitee_nickname
            tv_gift_hint.text = pub?.hint?.gift
            // A null or non-positive gift_limit becomes 1; a limit of 5 shows 5 and resets giftNum
            // to 5, dropping any count chosen before the form arrived.
            giftLimit = Math.max(1, pub?.gift_limit ?: 1)
            setGifts(giftLimit)
        })
        viewModel.teamHelper.getCityLiveData()?.observe(this, Observer { showCityPicker(it) })
        // The invite's p2p_id: the invite is out, its detail replaces this page.
        viewModel.errorMsg.observe(this, Observer { p2pId ->
            mActivity.hideLoading()
            UiUtils.showToast(mContext, "邀请已发出")
            Router.getInstance().buildBundleRequest("liudao://team/p2p/detail")
                    .withString("team_id", p2pId)
                    .withCallback(FragmentRouter(this).setReplace(true))
                    .navigate()
        })
        // Shared by both message streams: any failure text ends the loading state started by
        // submit or by the city load, then shows as a toast.
        val failure = Observer<String> {
            mActivity.hideLoading()
            UiUtils.showToast(mContext, it)
        }
        viewModel.messageLiveData.observe(this, failure)
        viewModel.teamHelper.messageLiveData.observe(this, failure)
    }

    override fun onLazyLoad(savedInstanceState: Bundle?) {
        super.onLazyLoad(savedInstanceState)
        viewModel.loadPubEntity(userId)
    }

    private fun setGifts(num: Int) {
        giftNum = num
        tv_gift_num.text = num.toString()
    }

    private fun showCityPicker(model: ProvinceCityModel?) {
        // Hides the loading started in onClick even when the model is null, so a failed load does
        // not leave the spinner up.
        mActivity.hideLoading()
        if (model == null) return
        // Built once; later taps on the city row show this picker without reloading, and its
        // listener keeps the model of this first load.
        if (cityPicker == null) {
            cityPicker = OptionsPicker<String>(mContext).apply {
                setCyclic(false)
                setPicker(provinceNames, cityNames, true)
                setLinkage(true, true, true)
                setOnOptionsSelectListener { province, city, _ ->
                    tv_select_city.text = cityNames[province][city]
                    cityId = model.cityIdList[province][city]
                }
            }
        }
        cityPicker?.show()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_select_date -> DateTimePickerDialog(context)
                    .build()
                    .setTitle("选择组队时间")
                    .setListener(object : DateTimePickerDialog.OnTimeSelectListener {
                        override fun onTimeSelected(time: Long) {
                            // A past time is refused with a toast, and any earlier choice is kept.
                            if (time < System.currentTimeMillis()) {
                                UiUtils.showToast(context, "请选择大于当前时间")
                            } else {
                                dateTime = time.formatCompactDateTime()
                                tv_select_date.text = time.formatChineseDateTime()
                            }
                        }
                    })
                    .setCanceledOnTouchOutside(true)
                    .show()
            R.id.ll_select_city -> if (cityPicker != null) {
                cityPicker?.show()
            } else {
                mActivity.showLoading()
                // Emptied before the load so a second load does not append to old entries.
                provinceNames.clear()
                cityNames.clear()
                viewModel.teamHelper.loadCityTree(provinceNames, cityNames)
            }
            // Request code 1 is the one onFragmentResult checks for the chosen theme.
            R.id.ll_select_theme -> Router.getInstance().build("liudao://team/theme")
                    .setNavigator(FragmentRouter(this).setRequestCode(1)).navigate()
            // Never below giftLimit: with a limit of 3 and a count of 3, minus stays at 3; plus
            // has no upper bound.
            R.id.iv_gift_minus -> setGifts(Math.max(giftLimit, giftNum - 1))
            R.id.iv_gift_plus -> setGifts(giftNum + 1)
            R.id.btn_submit -> if (cityId == null || themeId == null) {
                UiUtils.showToast(mContext, "请选择城市和主题")
            } else {
                mActivity.showLoading()
                viewModel.submitPub(userId, dateTime, cityId, themeId, giftNum)
            }
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        val menu = data?.getParcelable<TeamThemeEntity.Menu>("team_theme")
        // Other request codes, or a result without a team_theme menu, leave the theme unchanged.
        if (requestCode == 1 && menu != null) {
            tv_select_theme.text = menu.name
            themeId = menu.id
        }
    }

    class Route : RouteRegistry {
        override fun registerRoute(map: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.of(RouteType.FRAGMENT, TeamP2PPubFragment::class.java, "liudao://team/p2p/publish")
            map[meta.path] = meta
        }
    }

    class Param : ParamBinder {
        override fun bindParam(target: Any?) {
            // Missing arguments leave the fields null, so the title bar and button keep their
            // layout texts.
            val self = target as TeamP2PPubFragment
            self.userId = self.arguments?.getString("user_id")
            self.titleText = self.arguments?.getString("title_text")
            self.buttonText = self.arguments?.getString("button_text")
        }
    }
}

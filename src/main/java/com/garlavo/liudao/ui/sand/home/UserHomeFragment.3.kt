package com.garlavo.liudao.ui.sand.home

import android.graphics.Color
import android.support.rastermill.FrameSequence
import android.support.rastermill.FrameSequenceDrawable
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.addAllIfNotEmpty
import com.garlavo.liudao.adapter.AlbumAdapter2
import com.garlavo.liudao.adapter.AuthStatusAdapter
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.formatDecimal
import com.garlavo.liudao.genderPronoun
import com.garlavo.liudao.model.entity.ActiveCityEntity
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.AuthStatusEntity
import com.garlavo.liudao.model.entity.DynamicListEntity
import com.garlavo.liudao.model.entity.UserHomeEntity
import com.garlavo.liudao.model.entity.UserLabelEntity
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.RecyclerScrollview
import com.renvafen.utils.UiUtils
import java.text.DecimalFormat

/**
 * 个人主页
 */
@PageName(value = "个人主页")
class UserHomeFragment : LifecycleFragment<HomeViewModel>(), View.OnClickListener {

    companion object

    /**
     * 关联界面的用户id
     */
    @JvmField
    var homeUserId: String? = null

    @JvmField
    var sourcePage: String? = null

    @JvmField
    var isFirstLoad: Boolean = false

    private var hasLoaded = false

    /**
     * 0=正常显示，1=未公开主页，2、3=主页受限
     */
    private var browseReason = 0

    private var album360Drawable: FrameSequenceDrawable? = null

    private var album360StarDrawable: FrameSequenceDrawable? = null

    private val authStatusList = arrayListOf<AuthStatusEntity>()

    private val albumList = arrayListOf<AlbumListEntity>()

    private val activeCityList = arrayListOf<ActiveCityEntity>()

    private var albumAdapter3: AuthStatusAdapter? = null

    private var albumAdapter4: AlbumAdapter2? = null

    private val aboutMeList = arrayListOf<UserLabelEntity>()

    private val impressionList = arrayListOf<UserLabelEntity>()

    private val dynamicList = arrayListOf<DynamicListEntity>()

    private val albumInfoList = arrayListOf<UserHomeEntity.AlbumInfo>()

    /**
     * Fills the whole profile page from one UserHomeEntity. Every list field below is cleared and
     * rebuilt on each call, so calling this again with a fresh entity replaces the old contents
     * instead of appending to them.
     */
    private fun bindUserHome(userHome: UserHomeEntity) {
        val user = LocalDataCache.userInfoTable.attribute
        val gender = userHome.user?.sex
        val showHomepage = userHome.access?.show_homepage
        val limit = viewModel.checkHomepageView(homeUserId, gender, userHome.account_status)

        // 显示主页判断
        val isShowHomepage = if (showHomepage == null || showHomepage != 1) {
            // 用户主页设置为不显示
            (requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_user_home)).visibility = View.INVISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_user_home).setBackgroundColor(-0x1)

            requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_home_limit).setVisible(false)
            requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_home_lock).setVisible(true)
            requireView().findViewById<TextView>(ViewIds.ViewId.tv_home_lock).text =
                String.format("%1\$s没有公开自己的主页，查看需向%2\$s申请", genderPronoun(gender), genderPronoun(gender))
            showHomeLockTip()
            browseReason = 1
            false
        } else if (limit != null && limit.type != 0) {
            // 主页受限
            (requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_user_home)).visibility = View.INVISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_user_home).setBackgroundColor(-0x1)

            requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_home_limit).setVisible(true)
            requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_home_lock).setVisible(false)
            requireView().findViewById<TextView>(ViewIds.ViewId.tv_limit_title).text = limit.title
            requireView().findViewById<TextView>(ViewIds.ViewId.tv_limit_message).text = limit.message
            requireView().findViewById<Button>(ViewIds.ViewId.btn_limit_action).setTag(limit.type)
            requireView().findViewById<Button>(ViewIds.ViewId.btn_limit_action).text = limit.button
            showHomeLockTip()
            // browseReason holds 2 for limit type 1 and 3 for every other non-zero type, following
            // the meaning given on the field.
            browseReason = if (limit.type == 1) 2 else 3
            false
        } else {
            // 正常显示
            requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_user_home).setBackgroundColor(Color.TRANSPARENT)

            requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_home_lock).setVisible(false)
            requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_home_limit).setVisible(false)
            requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_user_home).setVisible(true)
            browseReason = 0
            true
        }
        // The bottom menu is shown only on a visible homepage that is not the viewer's own. It is
        // also hidden when the profile's sex equals the cached sex; a null gender does not hide
        // it.
        requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_bottom_menu).visibility =
                if (isShowHomepage && !LocalDataCache.isCurrentUser(homeUserId) && (gender == null || LocalDataCache.sex2 != gender)) View.VISIBLE else View.GONE
        // Scrolling is allowed only when the page is shown normally, so locked and limited pages
        // cannot be scrolled to content hidden behind the overlay.
        requireView().findViewById<RecyclerScrollview>(ViewIds.ViewId.sv_user_home).setScrollEnabled(browseReason == 0)

        UiUtils.loadImageWithSingleTransform(requireContext(), requireView().findViewById(ViewIds.ViewId.iv_user_bg), userHome.user?.bg_img, R.drawable.list_item_place_photo, 0x60000000)
        requireView().findViewById<ImageView>(ViewIds.ViewId.iv_right_image2).isEnabled = isShowHomepage
        requireView().findViewById<ImageView>(ViewIds.ViewId.iv_right_image2).setImageResource(
            if (userHome.user != null && userHome.user?.is_focus == 1) {
                R.drawable.list_user_like_selected
            } else {
                // When the user is not followed, the icon depends on hasLoaded: the dark variant
                // after the first load, the light variant before it.
                if (this.hasLoaded) {
                    R.drawable.ic_title_bar_like_dark
                } else {
                    R.drawable.ic_title_bar_like_light
                }
            }
        )
        requireView().findViewById<ImageView>(ViewIds.ViewId.iv_right_image3).isEnabled = isShowHomepage

        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_name).text = userHome.user?.nickname
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_name2).text = userHome.user?.nickname

        UiUtils.loadImageWithTwoTransforms(requireContext(), requireView().findViewById(ViewIds.ViewId.iv_user_avatar), userHome.user?.headimg, R.drawable.ic_user_avatar_default, 4, -0x1)
        UiUtils.loadImageWithRoundTransform(requireContext(), requireView().findViewById(ViewIds.ViewId.iv_user_avatar2), userHome.user?.headimg, R.drawable.ic_user_avatar_default)
        // The "head hidden" notice appears only on the viewer's own page, when the avatar is not
        // set to shown or user is missing.
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_head_hide).setVisible(LocalDataCache.isCurrentUser(homeUserId) && (userHome.user == null || userHome.user?.show_headimg != 1))
        // These three lines force-unwrap userHome.user once gender is known to be non-null. gender
        // can only be non-null when user is non-null, so the `!!` cannot fail here.
        requireView().findViewById<ImageView>(ViewIds.ViewId.iv_vip_tag).setVisible(gender != null && gender == 1 && userHome.user!!.is_vip == 1)
        requireView().findViewById<ImageView>(ViewIds.ViewId.iv_not_auth).setVisible(gender != null && gender == 2 && userHome.user!!.album_auth != 1)
        requireView().findViewById<ImageView>(ViewIds.ViewId.iv_real_auth).setVisible(gender != null && gender == 2 && userHome.user!!.album_auth == 1)

        // 认证项
        viewModel.buildAuthList(userHome.user, userHome.access)

        // 相册
        this.albumList.clear()

        val albumCount = (userHome.album?.album_1?.photo_num ?: 0) + (userHome.album?.album_1?.video_num ?: 0)
        // show_album_1 works as follows: 0 is a private album, 1 is public, and 2 is pay-to-view.
        // For 0 and 2 with a count of 0, the empty list is shown instead of a lock. Any other
        // value, or null, changes neither view, so both keep their previous visibility.
        when (userHome.access?.show_album_1) {
            0 -> {
                if (albumCount == 0) {
                    requireView().findViewById<RecyclerView>(ViewIds.ViewId.rv_album_list).visibility = View.VISIBLE
                    requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_album_lock).visibility = View.GONE

                    setupAlbumList(albumList)
                } else {
                    requireView().findViewById<RecyclerView>(ViewIds.ViewId.rv_album_list).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_album_lock).visibility = View.VISIBLE

                    requireView().findViewById<TextView>(ViewIds.ViewId.tv_album_lock).text =
                        String.format(genderPronoun(gender) + "未公开相册(%1\$s张)", albumCount)
                    requireView().findViewById<Button>(ViewIds.ViewId.btn_album_unlock).text = "申请查看"
                }
            }
            1 -> {
                var content: ArrayList<AlbumListEntity>? = null
                if (userHome.album?.album_1 != null) {
                    content = userHome.album?.album_1!!.content
                    if (content != null && !content.isEmpty()) {
                        // Only the first nine items of the default album are previewed.
                        if (content.size > 9) {
                            albumList.addAll(content.subList(0, 9))
                        } else {
                            albumList.addAll(content)
                        }
                    }
                }

                requireView().findViewById<RecyclerView>(ViewIds.ViewId.rv_album_list).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_album_lock).visibility = View.GONE

                setupAlbumList(albumList)
            }
            2 -> {
                if (albumCount == 0) {
                    requireView().findViewById<RecyclerView>(ViewIds.ViewId.rv_album_list).visibility = View.VISIBLE
                    requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_album_lock).visibility = View.GONE

                    setupAlbumList(albumList)
                } else {
                    requireView().findViewById<RecyclerView>(ViewIds.ViewId.rv_album_list).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(ViewIds.ViewId.fl_album_lock).visibility = View.VISIBLE

                    requireView().findViewById<TextView>(ViewIds.ViewId.tv_album_lock).text =
                        String.format(genderPronoun(gender) + "设置了相册付费查看(%1\$s张)", albumCount)
                    requireView().findViewById<Button>(ViewIds.ViewId.btn_album_unlock).text =
                        String.format("%1\$s金币解锁，会员免费", userHome.access!!.album_1_pay.formatDecimal())
                }
            }
        }

        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_city).text = userHome.user?.city
        val distance = if (userHome.user != null) userHome.user?.distance else 0.0
        // Negative distance means the user hides it. Under 1000 it is shown in whole metres, e.g.
        // 523.7 gives "523m"; otherwise it is divided by 1000 and formatted with ".00", e.g.
        // 2345.0 gives "2.35km" and 1000.0 gives "1.00km". When user is null the distance is 0.0,
        // which shows "0m".
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_distance).text = if (distance!! < 0) "距离保密" else if (distance < 1000) distance.toInt().toString() + "m" else DecimalFormat(".00").format(distance / 1000) + "km"
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_active_status).text = userHome.user?.active_status

        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_year).text = userHome.user?.year
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_age).text = String.format("%1\$s岁", userHome.user?.age)
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_job).text = userHome.user?.job_name

        // 团队 破冰
        val team = userHome.team
        val icebreaks = userHome.icebreak
        val appConfig = viewModel.appConfig
        val configDisplay = appConfig?.display
        requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_user_team).setVisible(configDisplay != null && configDisplay.team == 1 && team != null && !team.isEmpty())
        if (team != null && !team.isEmpty()) {
            val entity = team[0]
            // Only the first team entry and the first icebreak entry are displayed, even when
            // there are more.
            requireView().findViewById<TextView>(ViewIds.ViewId.tv_team_content).text = entity.info_desc
        }

        // 破冰
        requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_user_break).setVisible(configDisplay != null && configDisplay.ice == 1 && icebreaks != null && !icebreaks.isEmpty())
        if (icebreaks != null && !icebreaks.isEmpty()) {
            val entity = icebreaks[0]
            // A null formatted reward becomes an empty string, which makes the span cover zero
            // characters.
            val moneyStr = entity.reward.formatDecimal() ?: ""
            val icebreakText = SpannableStringBuilder("悬赏" + moneyStr + "金币，" + entity.description)
            // Colours only the reward amount. The prefix "悬赏" is 2 characters, so the span runs
            // from index 2 to 2 + moneyStr.length. If the prefix text changes, these offsets must
            // change with it.
            icebreakText.setSpan(CharacterStyle.wrap(ForegroundColorSpan(-0x1cd1d5)), 2, 2 + moneyStr.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            requireView().findViewById<TextView>(ViewIds.ViewId.tv_break_content).text = icebreakText
        }

        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_height).text = String.format("%1\$scm", userHome.user?.height)
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_weight).text = String.format("%1\$skg", userHome.user?.weight)
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_style).setCompoundDrawablesWithIntrinsicBounds(0,
            if (gender == null || gender != 2) R.drawable.ic_user_home_style_male else R.drawable.ic_user_home_style_female,
            0, 0)
        // A null or empty style or degree is shown as "未填写".
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_style).text = if (userHome.user != null && userHome.user?.style != null && userHome.user?.style!!.length > 0) userHome.user?.style else "未填写"
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_edu).text = if (userHome.user != null && userHome.user?.degree != null && userHome.user?.degree!!.length > 0) userHome.user!!.degree else "未填写"

        this.activeCityList.clear()
        val appearCities = userHome.user?.appears
        if (appearCities != null && !appearCities.isEmpty()) {
            activeCityList.addAll(appearCities)
        }
        setupActiveCities(activeCityList)

        // 关于我
        requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_about_me).setVisible(user !in 3..4)
        this.aboutMeList.clear()
        val aboutMes = userHome.user?.about_me
        if (aboutMes != null && !aboutMes.isEmpty()) {
            aboutMeList.addAll(aboutMes)
        }
        setupUserLabels(aboutMeList)

        // 签名
        val sentence = userHome.user?.sentence
        requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_user_sign).setVisible(sentence != null && sentence.length > 0)
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_sign).text = sentence

        // 冒泡
        val bubbles = userHome.bubbles
        this.dynamicList.clear()
        this.dynamicList.addAllIfNotEmpty(bubbles)
        requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_user_dynamic).setVisible(!this.dynamicList.isEmpty())
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_user_dynamic).text = String.format("%1\$s的冒泡", genderPronoun(gender))
        setupDynamicList(dynamicList)

        this.impressionList.clear()
        val appImpressions = userHome.user?.impression
        if (appImpressions != null && !appImpressions.isEmpty()) {
            impressionList.addAll(appImpressions)
        }

        // 印象标签
        val configImpression = configDisplay?.impression
        // Hidden for attribute 3 or 4. Otherwise it is hidden only when the list is empty and
        // configImpression is 1, because the inner `!isEmpty()` term is false whenever the list is
        // empty. An empty list with any other config value keeps the section visible.
        requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_user_impress).setVisible(!(user in 3..4 || this.impressionList.isEmpty() && (!this.impressionList.isEmpty() || configImpression == 1)))
        showImpressions(impressionList)
        requireView().findViewById<ImageView>(ViewIds.ViewId.iv_impression_edit).setVisibility(
            when {
                // The edit icon appears only on someone else's page where the viewer has not yet
                // left an impression.
                !LocalDataCache.isCurrentUser(homeUserId) -> if (userHome.access?.have_impression == 1) View.GONE else View.VISIBLE
                else -> View.GONE
            })

        requireView().findViewById<TextView>(ViewIds.ViewId.tv_impression_empty).visibility = if (impressionList.isEmpty()) View.VISIBLE else View.GONE

        // 360相册
        val album2 = userHome.album?.album_2
        val album3 = userHome.album?.album_3
        val album4 = userHome.album?.album_4
        // Each 360 album count is photos plus videos, and a missing album counts as 0.
        val posture = (album2?.photo_num ?: 0) + (album2?.video_num ?: 0)
        val costume = (album3?.photo_num ?: 0) + (album3?.video_num ?: 0)
        val art = (album4?.photo_num ?: 0) + (album4?.video_num ?: 0)

        requireView().findViewById<TextView>(ViewIds.ViewId.tv_album_default_count).text = albumCount.toString()
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_album_posture_count).text = posture.toString()
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_album_outfit_count).text = costume.toString()
        requireView().findViewById<TextView>(ViewIds.ViewId.tv_album_art_count).text = art.toString()
        this.albumInfoList.clear()

        val albumCovers = arrayListOf<String?>()
        // Only albums with content are listed. Each one carries its own pay price from access, so
        // the album info passed to the list already knows its cost. Covers are added in the order
        // 2, 3, 4 and line up with albumInfoList.
        if (album2 != null && posture > 0) {
            album2.pay_money = userHome.access?.album_2_pay
            albumInfoList.add(album2)
            // cover_default is preferred, falling back to cover when it is null or empty.
            albumCovers.add(if (album2.cover_default != null && album2.cover_default!!.length > 0) album2.cover_default else album2.cover)
        }
        if (album3 != null && costume > 0) {
            album3.pay_money = userHome.access?.album_3_pay
            albumInfoList.add(album3)
            albumCovers.add(if (album3.cover_default != null && album3.cover_default!!.length > 0) album3.cover_default else album3.cover)
        }
        if (album4 != null && art > 0) {
            album4.pay_money = userHome.access?.album_4_pay
            albumInfoList.add(album4)
            albumCovers.add(if (album4.cover_default != null && album4.cover_default!!.length > 0) album4.cover_default else album4.cover)
        }
        setupAlbumList2(albumInfoList)

        if (posture > 0 || costume > 0 || art > 0) {
            requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_around_album).setVisible(true)
            // The animated drawables are decoded once and then reused on later binds. If decoding
            // throws, the field stays null and the next bind tries again, while the ImageView
            // receives null in the meantime.
            if (album360Drawable == null) {
                try {
                    val frameSequence = FrameSequence.decodeStream(resources.openRawResource(R.raw.album_360))
                    album360Drawable = FrameSequenceDrawable(frameSequence)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            requireView().findViewById<ImageView>(ViewIds.ViewId.iv_album_360).setVisible(true)
            requireView().findViewById<ImageView>(ViewIds.ViewId.iv_album_360).setImageDrawable(album360Drawable)
            if (album360StarDrawable == null) {
                try {
                    val frameSequence = FrameSequence.decodeStream(resources.openRawResource(R.raw.album_360_star))
                    album360StarDrawable = FrameSequenceDrawable(frameSequence)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // The star overlay is hidden once is_click_float equals 1.
            requireView().findViewById<ImageView>(ViewIds.ViewId.iv_album_360_star).setVisible(userHome.is_click_float != 1)
            requireView().findViewById<ImageView>(ViewIds.ViewId.iv_album_360_star).setImageDrawable(album360StarDrawable)
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.ViewId.ll_around_album).setVisible(false)
            requireView().findViewById<ImageView>(ViewIds.ViewId.iv_album_360).setVisible(false)
            requireView().findViewById<ImageView>(ViewIds.ViewId.iv_album_360_star).setVisible(false)
        }

        // When there are covers, the arrow is swapped for the cover preview. Either branch clears
        // any running animation on the preview view first.
        if (!albumCovers.isEmpty()) {
            requireView().findViewById<ImageView>(ViewIds.ViewId.iv_view_arrow).setVisible(false)
            requireView().findViewById<ImageView>(ViewIds.ViewId.iv_album_360_show).setVisible(true)
            requireView().findViewById<ImageView>(ViewIds.ViewId.iv_album_360_show).clearAnimation()
            showAlbum360Covers(albumCovers)
        } else {
            requireView().findViewById<ImageView>(ViewIds.ViewId.iv_view_arrow).setVisible(true)
            requireView().findViewById<ImageView>(ViewIds.ViewId.iv_album_360_show).setVisible(false)
            requireView().findViewById<ImageView>(ViewIds.ViewId.iv_album_360_show).clearAnimation()
        }

        // 底部按钮图片
        UiUtils.loadImage(requireContext(), requireView().findViewById<ImageView>(ViewIds.ViewId.iv_bottom_left), userHome.access?.button_img)

        // 微信号
        requireView().findViewById<ImageView>(ViewIds.ViewId.iv_view_wechat).setVisible(userHome.user != null && userHome.user?.wechat != null && userHome.user?.wechat!!.length > 0)
        // The alternate WeChat icon is used only when show_wechat equals 1.
        requireView().findViewById<ImageView>(ViewIds.ViewId.iv_view_wechat).setImageResource(if (userHome.access != null && userHome.access?.show_wechat == 1) R.drawable.btn_user_home_wechat2 else R.drawable.btn_user_home_wechat)
    }

}

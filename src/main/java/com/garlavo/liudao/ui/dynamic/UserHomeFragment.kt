/*
 * Fills a user's profile page from a UserHomeEntity in one pass: onLoadUserHome stores the entity,
 * asks the presenter whether the viewer may see the page, and then sets visibility, text and
 * images for every section. Flags in entity.access decide, album by album, whether contents, a
 * lock or a pay lock is shown, while display flags in the app config gate the team and ice-break
 * rows. The section lists are fields that are cleared and refilled on each load and then passed to
 * the show methods. The animated 360 drawable is also kept in a field, and each reload may release
 * it and build a new one.
 */
package com.garlavo.liudao.ui.dynamic

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.rastermill.FrameSequence
import android.support.rastermill.FrameSequenceDrawable
import android.text.SpannableStringBuilder
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.ViewUtils
import com.garlavo.liudao.adapter.ActiveCityAdapter
import com.garlavo.liudao.adapter.AlbumAdapter
import com.garlavo.liudao.adapter.AuthStatusAdapter
import com.garlavo.liudao.adapter.DynamicAdapter
import com.garlavo.liudao.adapter.ImpressionAdapter
import com.garlavo.liudao.adapter.LabelAdapter
import com.garlavo.liudao.base.MVVMFragment
import com.garlavo.liudao.model.entity.ActiveCityEntity
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.AppConfigEntity
import com.garlavo.liudao.model.entity.AuthStatusEntity
import com.garlavo.liudao.model.entity.DynamicListEntity
import com.garlavo.liudao.model.HomeViewCheck
import com.garlavo.liudao.model.ImpressionEntity
import com.garlavo.liudao.model.entity.PrivilegeUseEntity
import com.garlavo.liudao.model.entity.UserHomeEntity
import com.garlavo.liudao.model.entity.UserLabelEntity
import com.renvafen.adapter.recyclerview.wrapper.AdapterWrapper
import com.renvafen.utils.ToastUtils
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.pager_home_user.*

/**
 * 个人首页
 */
class UserHomeFragment : MVVMFragment<UserHomePresenter>(), View.OnClickListener {

    companion object {
        /**
         * Puts the caller's bundle into arguments rather than a constructor parameter, because the
         * framework restores arguments when it recreates the fragment.
         */
        fun newInstance(args: Bundle): UserHomeFragment {
            val fragment = UserHomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // Built by createPrivileges on first access, then passed to the presenter's home-view check on
    // every load.
    private val privileges: PrivilegeUseEntity by lazy { createPrivileges() }
    // Nullable and lazily created, so every display-flag test uses safe calls and treats a missing
    // config as "hide".
    private val appConfig: AppConfigEntity? by lazy { createAppConfig() }
    private var pageState = 0
    private var listPosition = 0
    private var scrollOffset = 0
    // Compared in the home-view check and in LocalDataCache.isCurrentUser, which decides own-page
    // behaviour such as the hidden-avatar hint and the impression edit button.
    private var userId: String? = null
    // Holds the running 360 animation so the next load can stop and destroy it before it creates a
    // new one.
    private var album360Drawable: FrameSequenceDrawable? = null
    private var loaded = false
    // Set at the start of each load to the entity being shown.
    private var userHome: UserHomeEntity? = null

    private var labelAdapter: LabelAdapter? = null
    private var impressionAdapter: ImpressionAdapter? = null
    private var dynamicAdapter: DynamicAdapter? = null
    private var authStatusAdapter: AuthStatusAdapter? = null
    private var albumAdapter: AlbumAdapter? = null
    private var albumWrapper: AdapterWrapper? = null
    private var activeCityAdapter: ActiveCityAdapter? = null

    // These lists are fixed instances that are cleared and refilled, not replaced, so each show
    // method receives the same list object on every load.
    private val authStatusList = ArrayList<AuthStatusEntity>()
    private val albumList = ArrayList<AlbumListEntity>()
    private val activeCityList = ArrayList<ActiveCityEntity>()
    private val labelList = ArrayList<UserLabelEntity>()
    private val impressionList = ArrayList<ImpressionEntity>()
    private val bubbleList = ArrayList<DynamicListEntity>()

    private fun onLoadUserHome(entity: UserHomeEntity) {
        userHome = entity
        val attribute = LocalDataCache.userInfoTable.attribute
        val user = entity.user
        val sex = user?.sex
        val access = entity.access
        val showHomepage = access?.show_homepage
        // If there is no presenter, the fallback HomeViewCheck(isView = false) sends the page down
        // the restricted "limit" branch.
        val check = presenter?.checkHomeView(userId, sex, showHomepage, privileges) ?: HomeViewCheck(isView = false)
        if (check.isView) {
            ViewUtils.setVisible(ll_home_limit, false)
            ViewUtils.setVisible(ll_home_lock, showHomepage != 1)
            // The blurred capture runs only while the lock overlay has no background, so it is
            // taken at most once per view.
            if (showHomepage != 1 && ll_home_lock.background == null) {
                val bitmap = captureBlurredBackground()
                ll_home_lock.background = BitmapDrawable(bitmap)
            }
        } else {
            ViewUtils.setVisible(ll_home_lock, false)
            ViewUtils.setVisible(ll_home_limit, true)
            // The title, message, tag and button text are written only inside this block, so a
            // later load that is also restricted keeps the texts from the first one.
            if (ll_home_limit.background == null) {
                val bitmap = captureBlurredBackground()
                ll_home_limit.background = BitmapDrawable(bitmap)
                tv_limit_title.text = check.title
                tv_limit_message.text = check.message
                btn_limit_action.tag = check.type
                // The button label follows check.type: 1 gives the membership upsell, 2 gives the
                // auth string, and any other type leaves the label blank.
                btn_limit_action.text = when (check.type) {
                    1 -> "升级会员，无限查看"
                    2 -> getString(R.string.to_auth)
                    else -> ""
                }
            }
        }
        // The main content, the bottom menu and the app bar scroll flags all need both
        // showHomepage == 1 and a passing view check.
        ViewUtils.setVisible(ll_user_home, showHomepage == 1 && check.isView)
        // 自己或同性别不显示底部菜单
        fl_bottom_menu.visibility = if (showHomepage == 1 && check.isView && !LocalDataCache.isCurrentUser(userId)
                && LocalDataCache.userInfoTable.sex != sex) View.VISIBLE else View.GONE
        setAppBarScrollFlags(showHomepage == 1 && check.isView)
        // 加载图片
        ToastUtils.loadImage(mContext, iv_user_bg, user?.bg_img, R.drawable.list_item_place_photo, 0x60000000)
        tv_user_name.text = user?.nickname
        tv_user_name2.text = user?.nickname
        ToastUtils.loadImage(mContext, iv_user_avatar, user?.headImage, R.drawable.ic_user_avatar_default, 4, -0x1)
        ToastUtils.loadCircleImage(mContext, iv_user_avatar2, user?.headImage, R.drawable.ic_user_avatar_default)
        // The "head hidden" hint appears only on the user's own page and only when show_headimg is
        // not 1.
        ViewUtils.setVisible(tv_head_hide, LocalDataCache.isCurrentUser(userId) && user?.show_headimg != 1)
        // The VIP tag is checked only for sex 1, and the two album-auth badges only for sex 2, so
        // for sex 2 exactly one of the badges is visible.
        ViewUtils.setVisible(iv_vip_tag, sex == 1 && user?.is_vip == 1)
        ViewUtils.setVisible(iv_not_auth, sex == 2 && user?.album_auth != 1)
        ViewUtils.setVisible(iv_real_auth, sex == 2 && user?.album_auth == 1)
        presenter?.showUser(user)
        albumList.clear()
        val album1 = entity.album?.album_1
        // Missing counts are treated as 0, so photo_num 3 with video_num null gives 3.
        val album_1_count = (album1?.photo_num ?: 0) + (album1?.video_num ?: 0)
        // show_album_1 of 0 means private and 2 means paid; both show a lock only when the album
        // has items. A value of 1 lists its contents. Any other value, including null, changes
        // neither view.
        when (access?.show_album_1) {
            0 -> {
                if (album_1_count == 0) {
                    rv_album_list.visibility = View.VISIBLE
                    fl_album_lock.visibility = View.GONE
                    showAlbumList(albumList)
                } else {
                    rv_album_list.visibility = View.GONE
                    fl_album_lock.visibility = View.VISIBLE
                    tv_album_lock.text = String.format(ViewUtils.getSexPronoun(sex) + "未公开相册(%1\$s张)", album_1_count)
                    btn_album_unlock.text = "申请查看"
                }
            }
            1 -> {
                val content = album1?.content
                if (content != null && content.isNotEmpty()) {
                    // 最多显示9张
                    if (content.size > 9) {
                        albumList.addAll(content.subList(0, 9))
                    } else {
                        albumList.addAll(content)
                    }
                }
                rv_album_list.visibility = View.VISIBLE
                fl_album_lock.visibility = View.GONE
                showAlbumList(albumList)
            }
            2 -> {
                if (album_1_count == 0) {
                    rv_album_list.visibility = View.VISIBLE
                    fl_album_lock.visibility = View.GONE
                    showAlbumList(albumList)
                } else {
                    rv_album_list.visibility = View.GONE
                    fl_album_lock.visibility = View.VISIBLE
                    tv_album_lock.text = String.format(ViewUtils.getSexPronoun(sex) + "设置了相册付费查看(%1\$s张)", album_1_count)
                    // album_1_pay goes into the label through %s, so a price of 10 reads
                    // "10元解锁，会员免费".
                    btn_album_unlock.text = String.format("%1\$s元解锁，会员免费", access?.album_1_pay)
                }
            }
        }
        tv_album_default_count.text = album_1_count.toString()
        tv_user_city.text = user?.city
        // A null distance becomes 0.0 and shows "0m". A negative value shows the private text.
        // Below 1000 the value is truncated to whole metres, so 532.7 gives "532m". From 1000 up
        // it is shown in km to two decimals, so 1534 gives "1.53km".
        val distance = user?.distance ?: 0.0
        val decimalFormat = DecimalFormat(".00")
        tv_user_distance.text = when {
            distance < 0 -> "距离保密"
            distance < 1000 -> distance.toInt().toString() + "m"
            else -> decimalFormat.format(distance / 1000) + "km"
        }
        tv_active_status.text = user?.active_status
        tv_user_year.text = user?.year
        tv_user_age.text = String.format("%1\$s岁", user?.age)
        tv_user_job.text = user?.job_name
        val team = entity.team
        // The row needs both the config flag team == 1 and a non-empty team list; only the first
        // entry's info_desc is shown.
        ViewUtils.setVisible(ll_user_event, appConfig?.display?.team == 1 && team != null && team.isNotEmpty())
        if (team != null && team.isNotEmpty()) {
            tv_event_content.text = team[0].info_desc
        }
        // The ice-break data is read from the stored userHome field, which was set to the entity
        // passed in at the start of this method.
        val icebreak = userHome?.icebreak
        ViewUtils.setVisible(ll_user_break, appConfig?.display?.ice == 1 && icebreak != null && icebreak.isNotEmpty())
        if (icebreak != null && icebreak.isNotEmpty()) {
            val breakEntity = icebreak[0]
            // If formatMoney returns null, the reward becomes an empty string, and the span below
            // then covers zero characters.
            val reward = ViewUtils.formatMoney(breakEntity.reward) ?: ""
            val builder = SpannableStringBuilder("悬赏" + reward + "元，" + breakEntity.description)
            // 悬赏金额高亮
            builder.setSpan(CharacterStyle.wrap(ForegroundColorSpan(0xFFE32E2B.toInt())), 2, reward.length + 2, 34)
            tv_break_content.text = builder
        }
        tv_user_height.text = String.format("%1\$scm", user?.height)
        tv_user_weight.text = String.format("%1\$skg", user?.weight)
        tv_user_style.isSelected = sex == 2
        // A null or empty style shows "未知", and a null or empty degree shows "未填写".
        tv_user_style.text = if (user?.style?.isNotEmpty() == true) user?.style else "未知"
        tv_user_education.text = if (user?.degree?.isNotEmpty() == true) user?.degree else "未填写"
        activeCityList.clear()
        val appears = user?.appears
        if (appears != null && appears.isNotEmpty()) activeCityList.addAll(appears)
        showActiveCities(activeCityList)
        // Here and for impressions below, the section is hidden only when the current user's
        // attribute is 3 or 4; every other value shows it.
        ViewUtils.setVisible(ll_about_me, 3 > attribute || 4 < attribute)
        labelList.clear()
        val userLabels = user?.labelList
        if (userLabels != null && userLabels.isNotEmpty()) labelList.addAll(userLabels)
        showUserLabels(labelList)
        val sentence = user?.sentence
        ViewUtils.setVisible(ll_user_sign, sentence?.isNotEmpty() == true)
        tv_user_sign.text = sentence
        // 显示气泡动态
        val bubbles = entity.bubbles
        bubbleList.clear()
        ViewUtils.replaceList(bubbleList, bubbles)
        // Visibility follows bubbleList after the replace call, not the raw entity.bubbles.
        ViewUtils.setVisible(ll_user_dynamic, bubbleList.isNotEmpty())
        showDynamicList(bubbleList)
        ViewUtils.setVisible(ll_user_impress, 3 > attribute || 4 < attribute)
        impressionList.clear()
        val impression = user?.impression
        if (impression != null && impression.isNotEmpty()) impressionList.addAll(impression)
        showImpressions(impressionList)
        // The edit icon appears only on another user's page and only when access.have_impression
        // is not 1.
        iv_impression_edit.visibility = if (!LocalDataCache.isCurrentUser(userId) && access?.have_impression != 1) View.VISIBLE else View.GONE
        tv_impression_empty.visibility = if (impressionList.size == 0) View.VISIBLE else View.GONE
        // 获取其他三个模块的数据
        val album2 = entity.album?.album_2
        val album3 = entity.album?.album_3
        val album4 = entity.album?.album_4
        val postureCount = (album2?.photo_num ?: 0) + (album2?.video_num ?: 0)
        val outfitCount = (album3?.photo_num ?: 0) + (album3?.video_num ?: 0)
        val artCount = (album4?.photo_num ?: 0) + (album4?.video_num ?: 0)
        // Despite the name, a flag set to true means that album is empty (its count is 0 or less).
        val postureAlbumOkay = postureCount <= 0
        val outfitAlbumOkay = outfitCount <= 0
        val artAlbumOkay = artCount <= 0

        // 当且仅当三个都没有时布局不显示
        ViewUtils.setVisible(ll_around_album, !postureAlbumOkay || !outfitAlbumOkay || !artAlbumOkay)
        // 判断是否全部都没有
        if (postureAlbumOkay && outfitAlbumOkay && artAlbumOkay) {
            fl_posture_album.visibility = View.GONE
            fl_outfit_album.visibility = View.GONE
            fl_art_album.visibility = View.GONE
        }
        // 此时有两个None
        else if (!postureAlbumOkay && outfitAlbumOkay && artAlbumOkay) {
            fl_posture_album.visibility = View.VISIBLE
            fl_outfit_album.visibility = View.INVISIBLE
            fl_art_album.visibility = View.GONE
        } else if (postureAlbumOkay && !outfitAlbumOkay && artAlbumOkay) {
            fl_posture_album.visibility = View.GONE
            fl_outfit_album.visibility = View.VISIBLE
            fl_art_album.visibility = View.INVISIBLE
        } else if (postureAlbumOkay && outfitAlbumOkay && !artAlbumOkay) {
            fl_posture_album.visibility = View.GONE
            fl_outfit_album.visibility = View.GONE
            fl_art_album.visibility = View.VISIBLE
            fl_empty_album.visibility = View.INVISIBLE
        } else {
            // When two or three albums have content, each card is visible if and only if its album
            // is non-empty.
            fl_posture_album.visibility = if (postureAlbumOkay) View.GONE else View.VISIBLE
            fl_outfit_album.visibility = if (outfitAlbumOkay) View.GONE else View.VISIBLE
            fl_art_album.visibility = if (artAlbumOkay) View.GONE else View.VISIBLE
        }
        // The previous animation is released only if it is still running; otherwise the field
        // keeps its old value until it is overwritten below.
        if (album360Drawable != null && album360Drawable!!.isRunning) {
            album360Drawable?.stop()
            album360Drawable?.destroy()
            album360Drawable = null
        }

        // The 360 badge is hidden only when all three side albums are empty, which matches the
        // container's visibility rule above.
        if (postureAlbumOkay && outfitAlbumOkay && artAlbumOkay) {
            ViewUtils.setVisible(iv_album_360, false)
        } else {
            try {
                // A new drawable is decoded from the raw resource on every load that has side
                // albums. If decoding throws, the stack trace is printed and the badge's
                // visibility is left as it was.
                val sequence = FrameSequence.decodeStream(resources.openRawResource(R.raw.album_360_anim))
                album360Drawable = FrameSequenceDrawable(sequence)
                ViewUtils.setVisible(iv_album_360, true)
                iv_album_360.setImageDrawable(album360Drawable)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // 封面
        ToastUtils.loadCircleImage(mContext, iv_posture_cover, album2?.cover, R.drawable.list_item_place_photo, 24, 0x30000000)
        tv_posture_like_count.text = String.format("%1\$s个赞", album2?.praise)
        tv_posture_photo_count.text = String.format("照片 %1\$s", album2?.photo_num)
        tv_posture_video_count.text = String.format("视频 %1\$s", album2?.video_num)
        // 封面锁
        iv_posture_album_lock.visibility = if (access?.show_album_2 == 1) View.GONE else View.VISIBLE
        iv_posture_album_lock.setImageResource(if (access?.show_album_2 == 2) R.drawable.ic_album_view_pay_lock else R.drawable.ic_album_view_lock)
        tv_album_posture_count.text = "" + postureCount

        ToastUtils.loadCircleImage(mContext, iv_outfit_cover, album3?.cover, R.drawable.list_item_place_photo, 24, 0x30000000)
        tv_outfit_like_count.text = String.format("%1\$s个赞", album3?.praise)
        tv_outfit_photo_count.text = String.format("照片 %1\$s", album3?.photo_num)
        tv_outfit_video_count.text = String.format("视频 %1\$s", album3?.video_num)
        // 封面锁
        iv_outfit_album_lock.visibility = if (access?.show_album_3 == 1) View.GONE else View.VISIBLE
        iv_outfit_album_lock.setImageResource(if (access?.show_album_3 == 2) R.drawable.ic_album_view_pay_lock else R.drawable.ic_album_view_lock)
        tv_album_outfit_count.text = "" + outfitCount

        ToastUtils.loadCircleImage(mContext, iv_art_cover, album4?.cover, R.drawable.list_item_place_photo, 24, 0x30000000)
        tv_art_like_count.text = String.format("%1\$s个赞", album4?.praise)
        tv_art_photo_count.text = String.format("照片 %1\$s", album4?.photo_num)
        tv_art_video_count.text = String.format("视频 %1\$s", album4?.video_num)
        // 封面锁
        iv_art_album_lock.visibility = if (access?.show_album_4 == 1) View.GONE else View.VISIBLE
        iv_art_album_lock.setImageResource(if (access?.show_album_4 == 2) R.drawable.ic_album_view_pay_lock else R.drawable.ic_album_view_lock)
        tv_album_art_count.text = "" + artCount

        // The WeChat button appears only when the user has a non-empty wechat value, and its image
        // changes when access.show_wechat is 1.
        ViewUtils.setVisible(iv_view_wechat, user?.wechat?.isNotEmpty() == true)
        iv_view_wechat.setImageResource(if (access?.show_wechat == 1) R.drawable.btn_user_home_wechat2 else R.drawable.btn_user_home_wechat)
        // The second follow selector is used only when sex is not 2 and the user has no WeChat
        // value.
        iv_user_like.setImageResource(when {
            sex == 2 -> R.drawable.btn_user_follow_selector
            user?.wechat?.isNotEmpty() == true -> R.drawable.btn_user_follow_selector
            else -> R.drawable.btn_user_follow_selector2
        })
        // The follow button is selected only when is_focus is 1.
        iv_user_like.isSelected = user?.is_focus == 1
    }
}

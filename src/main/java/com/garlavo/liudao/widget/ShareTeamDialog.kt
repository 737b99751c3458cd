/*
 * Builds a shareable team card from the entity given to setTeam, filling the cover, avatar, gender
 * icon, user and team text fields and a QR image from ShareHelper's loadShareImage. setTeam must
 * come before getShareView runs, because every field is read from team at that point. setStyle
 * passes a share type through to ShareHelper. Tapping the card removes it from a BaseActivity's
 * content layout. Tapping share hides the button, shows the QR block, then screenshots and removes
 * the card.
 */
package com.garlavo.liudao.widget

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewId
import com.garlavo.liudao.genderPronoun
import com.garlavo.liudao.model.entity.TeamListEntity
import com.garlavo.liudao.setVisible
import com.renvafen.fragmentation.BaseActivity
import com.renvafen.utils.UiUtils

/**
 * 分享组队对话框
 */
class ShareTeamDialog(context: Context) : ShareHelper(context) {
    /**
     * Read only inside getShareView, so a team set after the view is built does not change it.
     */
    private var team: TeamListEntity? = null

    override fun getShareView(): View {
        val shareRootView = UiUtils.inflateView(context, R.layout.dialog_share_team)
        // 组队封面
        val ivTeamCover: ImageView = shareRootView.findViewById(ViewId.id.iv_team_cover)
        UiUtils.loadImageWithCropTransform(context, ivTeamCover, team?.theme_pic, R.drawable.list_item_place_photo, 4)
        // 用户头像
        val ivUserAvatar: ImageView = shareRootView.findViewById(ViewId.id.iv_user_avatar)
        UiUtils.loadImageWithRoundTransform(context, ivUserAvatar, team?.headImage, R.drawable.ic_user_avatar_default)
        // 用户性别
        val userSex = team?.sex
        // Computed once and reused by both the default remark and the tip text below.
        val propSex = userSex.genderPronoun()
        val ivUserSex: ImageView = shareRootView.findViewById(ViewId.id.iv_user_sex)
        ivUserSex.setImageResource(
                if (userSex == 2) {
                    R.drawable.list_user_sex_female
                } else {
                    R.drawable.list_user_sex_male
                }
        )
        // 用户昵称
        val tvUserName: TextView = shareRootView.findViewById(ViewId.id.tv_user_name)
        tvUserName.text = team?.nickname
        // 用户城市
        val tvUserCity: TextView = shareRootView.findViewById(ViewId.id.tv_user_city)
        tvUserCity.text = team?.owner_city_name
        // 用户年份
        val tvUserYear: TextView = shareRootView.findViewById(ViewId.id.tv_user_year)
        // Prefixes a separator dot, so a year of 1995 shows as " · 1995"; the job line below uses
        // the same pattern.
        tvUserYear.text = String.format(" · %1\$s", team?.year)
        // 用户职位
        val tvUserJob: TextView = shareRootView.findViewById(ViewId.id.tv_user_job)
        tvUserJob.text = String.format(" · %1\$s", team?.job_name)
        // 组队人数
        val tvTeamPerson: TextView = shareRootView.findViewById(ViewId.id.tv_team_person)
        tvTeamPerson.text = team?.member_num
        // 组队主题
        val tvTeamTheme: TextView = shareRootView.findViewById(ViewId.id.tv_team_theme)
        tvTeamTheme.text = team?.theme_name
        // 组队城市
        val tvTeamCity: TextView = shareRootView.findViewById(ViewId.id.tv_team_city)
        tvTeamCity.text = team?.city_name
        // 组队时间
        val tvTeamDate: TextView = shareRootView.findViewById(ViewId.id.tv_team_date)
        tvTeamDate.text = team?.date
        // 组队简介
        val teamRemark = if (team?.remark.isNullOrEmpty()) {
            "${propSex}在甜心世界app上发布了组队活动，快来和${propSex}一起组队吧～"
        } else {
            team?.remark
        }
        val tvTeamContent: TextView = shareRootView.findViewById(ViewId.id.tv_team_content)
        tvTeamContent.text = teamRemark
        // 组队提示文本
        val tvTeamTip: TextView = shareRootView.findViewById(ViewId.id.tv_team_tip)
        tvTeamTip.text = String.format("%1\$s发布了组队活动，不要错过哦", propSex)
        // 填充二维码图片
        val ivQrCode: ImageView = shareRootView.findViewById(ViewId.id.iv_qr_code)
        loadShareImage(ivQrCode)
        // 点击事件
        shareRootView.setOnClickListener { view ->
            if (context is BaseActivity) {
                (context as BaseActivity).getContentLayout().removeView(view)
            }
        }
        // 分享事件监听
        val btnShare: Button = shareRootView.findViewById(ViewId.id.btn_share)
        btnShare.setOnClickListener {
            // 隐藏按钮，展示二维码图片
            setVisible(shareRootView.findViewById(ViewId.id.btn_share), false)
            setVisible(shareRootView.findViewById(ViewId.id.ll_qr_code), true)
            // 异步截屏
            shareRootView.findViewById<LinearLayout>(ViewId.id.ll_qr_code).post {
                shareScreenshot(shareRootView)
                if (context is BaseActivity) {
                    (context as BaseActivity).getContentLayout().removeView(shareRootView)
                }
            }
        }
        return shareRootView
    }

    /**
     * 组队数据绑定
     */
    fun setTeam(team: TeamListEntity?): ShareTeamDialog {
        // Returns this, so setTeam and setStyle can be chained.
        this.team = team
        return this
    }

    /**
     * 设置分享样式类型
     */
    fun setStyle(style: Int): ShareTeamDialog {
        this.setShareType(style)
        return this
    }
}

/*
 * Builds a shareable card for a break-list entity: the caller sets the entity and style through
 * chainable setters, then calls getShareView, which inflates the layout and fills in the
 * background colour, poster details, countdown, status, reward, media type, gender limit and
 * submitter list from that entity. When the context is a BaseActivity, tapping the card removes it
 * from the root layout, and tapping share first shows the QR code, takes a screenshot, then
 * removes it.
 */
package com.garlavo.liudao.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.adapter.SubmitUserAdapter
import com.garlavo.liudao.genderPronoun
import com.garlavo.liudao.formatDecimal
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.model.entity.BreakListEntity
import com.renvafen.fragmentation.BaseActivity
import com.renvafen.utils.UiUtils

class BreakShareView(context: Context) : ShareHelper(context) {
    /**
     * Read only by getShareView, so it must be set before that call; if it is left null, every
     * field falls back to null or its default.
     */
    private var entity: BreakListEntity? = null

    /**
     * Returns this so that it can be chained with setStyle before getShareView.
     */
    fun setEntity(entity: BreakListEntity?): BreakShareView {
        this.entity = entity
        return this
    }

    /**
     * Passes the style straight to the base class as the share type and returns this for chaining.
     */
    fun setStyle(style: Int): BreakShareView {
        setShareType(style)
        return this
    }

    /**
     * Inflates a new layout on each call, so the tag check on the submitter list below only sees a
     * fresh view.
     */
    override fun getShareView(): View {
        val rootView = UiUtils.inflateView(context, R.layout.dialog_share_break)

        val gender = entity?.sex

        val pronoun = gender.genderPronoun()
        val status = entity?.status
        // Both sides are in seconds, so this is the number of seconds left; a missing entity gives
        // zero minus now, which is negative and hides the countdown.
        val expireTime = (entity?.expire_time ?: 0L) - System.currentTimeMillis() / 1000

        // 设置背景
        val color = entity?.color ?: "3A5A8A"
        // The hex colour has no '#', so the "#ff" prefix makes it fully opaque; Color.parseColor
        // throws if the string is not valid hex.
        val shape = context.resources?.getDrawable(R.drawable.bg_break_card_share)
        if (shape is GradientDrawable) {
            shape.setColor(Color.parseColor("#ff$color"))
        }
        val topDrawable: LinearLayout = rootView.findViewById(ViewIds.ll_break_top)
        topDrawable.background = shape
        // 对应用户数据
        UiUtils.loadImageWithTwoTransforms(
                context, rootView.findViewById(ViewIds.iv_user_avatar), entity?.headImage,
                R.drawable.ic_user_avatar_default, 2, Color.WHITE
        )
        rootView.findViewById<TextView>(ViewIds.tv_user_name).text = entity?.nickname
        val isAnonymous = entity?.anonymous
        // The anonymous note and the age and job fields are switched by the same flag, so only one
        // of the two sets is shown.
        rootView.findViewById<TextView>(ViewIds.tv_is_anonymous).setVisible(isAnonymous == 1)
        rootView.findViewById<TextView>(ViewIds.tv_is_anonymous).text = String.format("%1\$s隐藏了自己的信息", pronoun)
        rootView.findViewById<ImageView>(ViewIds.iv_user_sex).setImageResource(
                if (gender == 2) R.drawable.list_sex_female_light else R.drawable.list_sex_male_light
        )
        rootView.findViewById<TextView>(ViewIds.tv_user_age).setVisible(isAnonymous != 1)
        rootView.findViewById<TextView>(ViewIds.tv_user_age).text = String.format("%1\$s岁 · ", entity?.age)
        rootView.findViewById<TextView>(ViewIds.tv_user_job).setVisible(isAnonymous != 1)
        rootView.findViewById<TextView>(ViewIds.tv_user_job).text = entity?.job_name
        rootView.findViewById<TextView>(ViewIds.tv_break_content).text = entity?.description

        // 显示剩余时间
        rootView.findViewById<TextView>(ViewIds.tv_expire_date).setVisible(expireTime > 0 && status == 0)
        // For example, 93784 seconds gives 26 hours and 3 minutes, and the format below turns that
        // into "1天2小时3分" because hours of 24 or more are split into days and hours modulo 24.
        val hours = (expireTime / 3600).toInt()
        val minutes = ((expireTime - hours * 3600) / 60).toInt()
        rootView.findViewById<TextView>(ViewIds.tv_expire_date).text = String.format(
                "剩余%1\$s%2\$s小时%3\$s分",
                if (hours >= 24) "${hours / 24}天" else "",
                if (hours >= 24) hours % 24 else hours, minutes
        )
        // 显示状态
        rootView.findViewById<TextView>(ViewIds.tv_break_status).setVisible(status == 2)
        rootView.findViewById<TextView>(ViewIds.tv_break_status).text = "已结束"
        // 金币数量
        rootView.findViewById<TextView>(ViewIds.tv_break_reward).text = String.format("%1\$s金币奖励", formatDecimal(entity?.reward))
        // 媒体类型，视频、图片、视频+图片
        rootView.findViewById<TextView>(ViewIds.tv_break_media).text = when (entity?.media_type) {
            1 -> {
                "图片投稿"
            }
            2 -> {
                "视频投稿"
            }
            else -> {
                "视频/图片投稿"
            }
        }
        // 限制性别
        rootView.findViewById<TextView>(ViewIds.tv_limit_sex).setVisible(entity?.sex_limit != 0)
        // A limit of 1 shows the opposite of the poster's gender, so a poster with gender 2 shows
        // the male-only text; any other value shows no limit.
        rootView.findViewById<TextView>(ViewIds.tv_limit_sex).text = when (entity?.sex_limit) {
            1 -> {
                if (gender == 2) "限男性" else "限女性"
            }
            else -> {
                "性别不限"
            }
        }
        // 显示用户参与的数据
        val publishes = entity?.publishes

        // Only the count text uses this value, and it is shown or hidden with the list rather than
        // by the count itself.
        val publishCount = entity?.publish_count ?: 0
        if (publishes?.isNotEmpty() == true) {
            rootView.findViewById<RecyclerView>(ViewIds.rv_submit_user).setVisible(true)
            rootView.findViewById<TextView>(ViewIds.tv_submit_count).setVisible(true)
            rootView.findViewById<LinearLayout>(ViewIds.ll_break_tip).setVisible(false)
            val adapter = SubmitUserAdapter(
                context, publishes,
                R.layout.recycler_item_break_submit_user
            )
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            rootView.findViewById<RecyclerView>(ViewIds.rv_submit_user).layoutManager = layoutManager
            // The tag records that the spacing decoration is already on this RecyclerView, so
            // setting it up again does not add the negative offsets twice.
            if (rootView.findViewById<RecyclerView>(ViewIds.rv_submit_user).tag == null) {
                val spacingDecoration = SpacingDecoration()
                rootView.findViewById<RecyclerView>(ViewIds.rv_submit_user).addItemDecoration(spacingDecoration)
                rootView.findViewById<RecyclerView>(ViewIds.rv_submit_user).tag = spacingDecoration
            }
            rootView.findViewById<RecyclerView>(ViewIds.rv_submit_user).adapter = adapter
        } else {
            rootView.findViewById<RecyclerView>(ViewIds.rv_submit_user).setVisible(false)
            rootView.findViewById<TextView>(ViewIds.tv_submit_count).setVisible(false)
            rootView.findViewById<LinearLayout>(ViewIds.ll_break_tip).setVisible(true)
        }

        // These texts are set on both branches, even when their views have been hidden.
        rootView.findViewById<TextView>(ViewIds.tv_submit_count).text = String.format("%1\$s人已投稿", publishCount)
        rootView.findViewById<TextView>(ViewIds.tv_break_tip).text = String.format("看看谁投稿了%1\$s的“破冰”活动", pronoun)

        loadShareImage(rootView.findViewById(ViewIds.iv_qr_code))

        // A tap anywhere on the card closes it, but only when the context is a BaseActivity;
        // otherwise nothing happens.
        rootView.setOnClickListener {
            if (context is BaseActivity) {
                (context as BaseActivity).getRootLayout().removeView(rootView)
            }
        }

        // 分享图片
        rootView.findViewById<Button>(ViewIds.btn_share).setOnClickListener {

            // The share button is hidden and the QR code is shown before the screenshot, so the
            // image contains the QR code and not the button.
            rootView.findViewById<Button>(ViewIds.btn_share).setVisible(false)
            rootView.findViewById<LinearLayout>(ViewIds.ll_qr_code).setVisible(true)

            // Posting waits until the QR code layout has been laid out before the screenshot is
            // taken, and the card is removed only after that.
            rootView.findViewById<LinearLayout>(ViewIds.ll_qr_code).post {
                shareScreenshot(rootView)
                if (context is BaseActivity) {
                    (context as BaseActivity).getRootLayout().removeView(rootView)
                }
            }
        }
        return rootView
    }
}

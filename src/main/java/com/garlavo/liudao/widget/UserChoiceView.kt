/*
 * Builds a popup filter panel with a male/female pair of options and two optional toggles, online
 * and auth, seeded from the cached user info. The two toggles use the separate toggle listeners,
 * while inline listeners on the sex options check config, attribute and rank before switching.
 * Saving turns the current view state into a UserChoiceEvent posted on RxBus and reports a filter
 * count to the popup's listener. Cancelling rolls the views back to the sticky UserChoiceEvent, or
 * to the sex-based defaults when there is none. All panel state lives in the views' selected and
 * enabled flags, which the save and cancel handlers read back.
 */
package com.garlavo.liudao.widget

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.analytics.StatsTracker
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.UserChoiceEvent
import com.garlavo.liudao.model.enums.AttributeEnum
import com.garlavo.liudao.model.table.UserInfoTable
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.LocalDataCache
import com.renvafen.router.Router
import com.renvafen.utils.StatusBarUtil
import com.renvafen.utils.UiUtils

class UserChoiceView(context: Context) : AnimatedPopup(context) {
    /**
     * Inflates the layout and wires every listener; each listener closes over contentView, sex and
     * userInfoTable as captured here.
     */
    override fun createView(): View {
        val contentView = UiUtils.inflateView(context, R.layout.layout_user_choice)
        val statusBarHeight = StatusBarUtil.getStatusBarHeight(context) // 状态栏高度(px)

        val ruleLayout = contentView.findViewById<LinearLayout>(ViewIds.Id.ll_choice_rule)
        val params = ruleLayout.layoutParams as LinearLayout.LayoutParams
        // Pushes the rule row below the status bar by adding its height to the existing margin,
        // e.g. a 24 px bar and a 16 px margin give 40 px; the params object is changed in place.
        params.topMargin = statusBarHeight + params.topMargin
        val userInfoTable: UserInfoTable = LocalDataCache.userInfoTable
        // sex is read once, and every listener below compares against this captured value rather
        // than the live cache.
        val sex = userInfoTable.sex
        // A sex of 2 preselects male and 1 preselects female; any other value leaves both
        // unselected, and save would then report sex 2.
        contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_male).isSelected = (sex == 2)
        contentView.findViewById<ImageView>(ViewIds.Id.iv_choice_male).visibility =
                if (sex == 2) View.VISIBLE else View.GONE
        contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_female).isSelected = (sex == 1)
        contentView.findViewById<ImageView>(ViewIds.Id.iv_choice_female).visibility =
                if (sex == 1) View.VISIBLE else View.GONE
        contentView.findViewById<TextView>(ViewIds.Id.tv_choice_auth)
                .text = if (sex == 2) "只看诚意会员" else "只看已认证"
        contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_male)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Clicking the option that is already selected does nothing, so the two
                        // options act as a radio pair.
                        if (!contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_male).isSelected) {
                            if (sex == 1) {
                                // For sex 1 the switch is refused with a toast when see_male is 0;
                                // a missing config or display makes the comparison false and lets
                                // the switch through.
                                if (LiuDaoApplication.instance.appConfig?.display?.see_male == 0) {
                                    UiUtils.showToast(context, "只能查看女性列表")
                                    return
                                }
                                // For sex 1, online and auth are disabled while male is chosen;
                                // the female click and cancel re-enable them.
                                contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_online)
                                        .isEnabled = false
                                contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_auth)
                                        .isEnabled = false
                            }
                            contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_male)
                                    .isSelected = true
                            contentView.findViewById<View>(ViewIds.Id.iv_choice_male)
                                    .setVisibility(View.VISIBLE)
                            contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_female)
                                    .isSelected = false
                            contentView.findViewById<View>(ViewIds.Id.iv_choice_female)
                                    .setVisibility(View.GONE)
                        }
                    }
                })
        contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_female)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (!contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_female).isSelected) {
                            val au: AttributeEnum? = LocalDataCache.getAttribute(userInfoTable.attribute)
                            // Users with the special or danger attribute can never switch to
                            // female; only a toast is shown and nothing changes.
                            if (au === AttributeEnum.ATTRIBUTE_SPECIAL || au === AttributeEnum.ATTRIBUTE_DANGER) {
                                UiUtils.showToast(context, "该功能暂未开放")
                            } else {
                                // Undoes the sex 1 disabling that the male click applied.
                                if (sex == 1) {
                                    contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_online)
                                            .isEnabled = true
                                    contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_auth)
                                            .isEnabled = true
                                }
                                // For sex 2 with rank 0 or below, a dialog is shown instead and
                                // the selection stays on male.
                                if (sex == 2 && userInfoTable.rank <= 0) {
                                    CustomActionDialog(context).show3()
                                            .setMessage(context.getString(R.string.join_can_view_girl_tip))
                                            .setPositiveButton(context.getString(R.string.become_invite),
                                                    object : View.OnClickListener {
                                                        override fun onClick(v: View) {
                                                            // hide() resolves to the popup, since the click
                                                            // listener has no such member, so the panel closes
                                                            // before navigating.
                                                            hide()
                                                            // Opens the web route with the configured invite
                                                            // link, which is passed as null when the config or
                                                            // invite_button is missing.
                                                            Router.getInstance()
                                                                    .buildBundleRequest("liudao://web")
                                                                    .putString("url",
                                                                            LiuDaoApplication.instance.appConfig
                                                                                    ?.invite_button?.link)
                                                                    .setCallback(PostEventRouter())
                                                                    .navigate()
                                                            // Two analytics events, click then enter, are sent
                                                            // for this one click, both tagged with the user id
                                                            // and page name.
                                                            StatsTracker.getInstance().newEvent("click_female_invite")
                                                                    .addParam("user_id", LocalDataCache.userId)
                                                                    .addParam("pagename", "沙滩-筛选")
                                                                    .send()
                                                            StatsTracker.getInstance().newEvent("enter_female_invite")
                                                                    .addParam("user_id", LocalDataCache.userId)
                                                                    .addParam("pagename", "沙滩-筛选")
                                                                    .send()
                                                        }
                                                    })
                                            .setCanceledOnTouchOutside(true)
                                            .show()
                                } else {
                                    // Plain switch to female for every remaining case.
                                    contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_male)
                                            .isSelected = false
                                    contentView.findViewById<View>(ViewIds.Id.iv_choice_male)
                                            .setVisibility(View.GONE)
                                    contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_female)
                                            .isSelected = true
                                    contentView.findViewById<View>(ViewIds.Id.iv_choice_female)
                                            .setVisibility(View.VISIBLE)
                                }
                            }
                        }
                    }
                })
        // The online and auth toggles ignore enabled state in their own code; disabling the frames
        // is what blocks them.
        contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_online)
                .setOnClickListener(OnlineToggleListener(contentView))
        contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_auth)
                .setOnClickListener(AuthToggleListener(contentView))
        contentView.findViewById<Button>(ViewIds.Id.btn_save)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Male selected maps to sex 1 and anything else to 2; online and auth
                        // become 1 when selected or null when not.
                        val choiceEvent = UserChoiceEvent(
                                if (contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_male)
                                                .isSelected()) 1 else 2,
                                if (contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_online)
                                                .isSelected()) 1 else null,
                                if (contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_auth)
                                                .isSelected()) 1 else null)
                        // The event is posted before the popup hides and before the listener is
                        // told the count.
                        RxBus.getInstance().post(choiceEvent)
                        hide()
                        // number of active filters reported to the listener
                        val count = (
                                (if ((sex == 2 && contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_female)
                                                .isSelected()
                                )) 1 else 0
                                        ) + (if (contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_online)
                                                        .isSelected()) 1 else 0)
                                        + if (contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_auth)
                                                        .isSelected()) 1 else 0)
                        // The count ranges from 0 to 3; e.g. sex 2 with female and online selected
                        // gives 2, while sex 1 with the same selection gives 1, because female
                        // only counts for sex 2.
                        if (getListener() != null) {
                            getListener()!!.onResult(count)
                        }
                    }
                })
        contentView.findViewById<View>(ViewIds.Id.view_dialog_cancel)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Hides first, then resets every option from the sticky event, so unsaved
                        // clicks are discarded from the views.
                        hide()
                        // With no sticky event the sex defaults from createView apply and both
                        // filters end up off.
                        val userChoiceEvent: UserChoiceEvent? = RxBus.getInstance()
                                .getStickyEvent(UserChoiceEvent::class.java)
                        //选择
                        contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_male)
                                .isSelected =
                                (sex == 2 && userChoiceEvent == null || userChoiceEvent != null && userChoiceEvent.sex == 1)
                        // && binds tighter than ||, so male is shown when there is no event and
                        // sex is 2, or when the event's sex is 1; female mirrors this with the
                        // values swapped.
                        setVisible(contentView.findViewById(ViewIds.Id.iv_choice_male),
                                sex == 2 && userChoiceEvent == null || userChoiceEvent != null && userChoiceEvent.sex == 1)
                        contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_female)
                                .isSelected =
                                (sex == 1 && userChoiceEvent == null || userChoiceEvent != null && userChoiceEvent.sex == 2)
                        setVisible(contentView.findViewById(ViewIds.Id.iv_choice_female),
                                sex == 1 && userChoiceEvent == null || userChoiceEvent != null && userChoiceEvent.sex == 2)
                        // Re-applies the sex 1 enabling rule to the restored state; e.g. a saved
                        // event with sex 1 selects male and disables online and auth again.
                        if (sex == 1) {
                            val enabled = !contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_male).isSelected
                            contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_online).isEnabled = enabled
                            contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_auth).isEnabled = enabled
                        }
                        // A filter is restored as on only when the event holds exactly 1; a null
                        // field or no event turns it off.
                        contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_online)
                                .isSelected = userChoiceEvent != null && userChoiceEvent.online != null && userChoiceEvent.online == 1
                        setVisible(contentView.findViewById(ViewIds.Id.iv_choice_online),
                                userChoiceEvent != null && userChoiceEvent.online != null && userChoiceEvent.online == 1)
                        contentView.findViewById<FrameLayout>(ViewIds.Id.fl_choice_auth)
                                .isSelected = userChoiceEvent != null && userChoiceEvent.isAuth != null && userChoiceEvent.isAuth == 1
                        setVisible(contentView.findViewById(ViewIds.Id.iv_choice_auth),
                                userChoiceEvent != null && userChoiceEvent.isAuth != null && userChoiceEvent.isAuth == 1)
                    }
                })
        return contentView
    }

    override fun getAnimatedView(): View? {
        // contentView comes from the base popup and may be null, in which case null is returned;
        // otherwise the ll_user_choice container is handed back as the view to animate.
        return contentView?.findViewById<LinearLayout>(ViewIds.Id.ll_user_choice)
    }
}

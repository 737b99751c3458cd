/*
 * Shows another user's home page and routes every tap on it through one click handler. Most taps
 * read two things: the viewer's own profile from LocalDataCache.userInfoTable and the viewed
 * user's userHome entity. From those they pick an unlock dialog, a navigation target or a
 * presenter call. Dialog buttons that start a paid or free unlock call hostActivity.showLoading()
 * first, then a presenter request. After the request they record a numeric step through
 * setPendingPosition, setListPosition or setAlbumIndex. Everything reads userId and userHome, so
 * both must be populated before the header, contact or album controls are tapped.
 */
package com.garlavo.liudao.ui.dynamic

import android.graphics.Rect
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.garlavo.liudao.R
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.ViewUtils
import com.garlavo.liudao.base.MVVMFragment
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.UserHomeEntity
import com.garlavo.liudao.ui.album.AlbumViewFragment
import com.garlavo.liudao.ui.auth.AuthCenterFragment
import com.garlavo.liudao.ui.breaks.BreakDetailFragment
import com.garlavo.liudao.ui.events.EventDetailFragment
import com.garlavo.liudao.ui.person.MyMemberFragment
import com.garlavo.liudao.widget.CrownTagSpan
import com.garlavo.liudao.widget.FlingAppBarLayout
import com.garlavo.liudao.widget.MessageDialog
import com.garlavo.liudao.widget.RecyclerScrollview
import com.renvafen.fragmentation.anim.DefaultNoAnimator
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.ActionSheet
import com.renvafen.widget.AlertDialog
import com.netease.nimlib.sdk.NIMSDK

class UserHomeFragment : MVVMFragment(), View.OnClickListener {

    /**
     * Id of the profile being viewed; it is passed unchanged into every presenter call, complaint,
     * dynamic and impression argument bundle. Nullable, so a missing id flows through as null
     * rather than failing here.
     */
    private var userId: String? = null

    /**
     * Loaded profile data for userId. Every read uses safe calls, so before it arrives sex, grade
     * and access read as null and the gates below fall into their null cases.
     */
    private var userHome: UserHomeEntity? = null

    /**
     * Single dispatcher keyed on the clicked view's id; ids not listed fall through the when and
     * do nothing.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_title_back -> pop()
            R.id.iv_right_image3 -> {
                // Read once when the sheet opens, so the item label and the setBlock code both
                // reflect the blacklist state at that moment, not at the time of the tap.
                val black = NIMSDK.getFriendService().isInBlackList(userId)
                ActionSheet(context)
                        .builder()
                        .addSheetItem(if(black) "解除拉黑" else "拉黑", "#333333", ActionSheet.OnSheetItemClickListener {
                            hostActivity.showLoading()
                            // Sends 2 when the user is already blacklisted and 1 otherwise,
                            // matching the label chosen above.
                            presenter?.setBlock(if(black) 2 else 1, userId)
                        })
                        .addSheetItem("匿名举报", "#333333", ActionSheet.OnSheetItemClickListener {
                            // The complaint targets the viewed user, so business_id and user_id
                            // both carry userId.
                            val complaintArgs = Bundle().apply {
                                putInt("business_type", 1)
                                putString("business_id", userId)
                                putString("user_id", userId)
                            }
                            start(ComplaintFragment.newInstance(complaintArgs))
                        })
                        .setCancelable(false)
                        .show()
            }
            R.id.btn_limit_action -> {
                // The button's tag chooses the destination: Int 1 opens MyMemberFragment and Int 2
                // opens AuthCenterFragment. A missing tag, a non-Int tag or any other number makes
                // the tap do nothing.
                val target = requireView().findViewById<Button>(R.id.btn_limit_action).tag
                if (target is Int) {
                    if (target == 1) {
                        start(MyMemberFragment())
                    } else if (target == 2) {
                        start(AuthCenterFragment())
                    }
                }
            }
            R.id.iv_view_wechat -> {
                // WeChat unlock flow; its gates and dialog variants mirror the tv_send_message
                // branch below but use step 5 for the WeChat case.
                val self = LocalDataCache.userInfoTable
                val vip = self.is_vip == 1
                val sex = userHome?.user?.sex
                val grade = userHome?.user?.grade
                val access = userHome?.access
                // canView is true only when access exists and show_wechat is 1; a null access
                // therefore takes the hidden-WeChat wording.
                val canView = access != null && access.show_wechat == 1
                val withWechatString = ViewUtils.formatMoney(access?.wechat_money)
                // The paywall applies to sex 1 viewers unless show_wechat_pay is 1. A null access
                // also counts as not paid, so the dialog still appears before profile data loads.
                if (self.sex == 1 && (access == null || access.show_wechat_pay != 1)) {
                    if (vip) {
                        val privilege = getPrivilege()
                        val nowPrivilege = privilege?.album
                        // Free uses left today, for example total 3 and cost 2 give 1. With grade
                        // 1 that one use is short of the two the title text states, so the paid
                        // label and path are chosen. Missing privilege data counts as 0 on both
                        // sides, giving 0 left.
                        val nowLeft = (nowPrivilege?.total ?: 0) - (nowPrivilege?.cost ?: 0)
                        MessageDialog(context)
                                .builder()
                                .setTitle(if (grade == 1) SpannableStringBuilder("标签 ${ViewUtils.getSexTitle(sex)}是铂金严选用户，解锁消耗2次或$withWechatString" + "元").apply {
                                    setSpan(CrownTagSpan(context, R.drawable.ic_user_crown_tag), 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                                } else "")
                                .setMessage("${if (canView) "是否解锁${ViewUtils.getSexTitle(sex)}的微信号和私聊" else "${ViewUtils.getSexTitle(sex)}隐藏了微信，先和${ViewUtils.getSexTitle(sex)}私聊一下吧"}\n(${if (nowLeft == 0) "今日免费机会耗尽" else "今日还有${nowLeft}次免费机会${if (nowLeft == 1 && grade == 1) "，不足本次解锁" else ""}"})")
                                .setPositiveButton("${if (nowLeft == 1 && grade == 1 || nowLeft == 0) "$withWechatString" + "元解锁" else "使用${if (grade == 1) 2 else 1}次免费解锁"}${if (canView) "" else "私聊"}", View.OnClickListener {
                                    // Paid path, taken when no free uses are left or a grade 1
                                    // user has only one. It reports the click and stores step 5
                                    // instead of sending the message, then returns so the free
                                    // path below is skipped.
                                    if ((nowLeft == 1 && grade == 1) || nowLeft == 0) {
                                        hostActivity.showLoading()
                                        presenter?.reportClick("400", "$userId:wechat")
                                        setPendingPosition(this, 5)
                                        return@OnClickListener
                                    }
                                    // Free path: spends the free use by calling sendMessage
                                    // directly and records 5 through setListPosition rather than
                                    // setPendingPosition.
                                    hostActivity.showLoading()
                                    presenter?.sendMessage("wechat", userId)
                                    setListPosition(this, 5)
                                })
                                .setCancelable(false)
                                .show()
                    } else {
                        // Non-VIP sex 1 viewers get two choices: the positive button opens the
                        // membership page and the negative button pays. The paid report key and
                        // step switch between wechat/5 and im/6 depending on canView.
                        MessageDialog(context)
                                .builder()
                                .setTitle(if (grade == 1) SpannableStringBuilder("标签 ${ViewUtils.getSexTitle(sex)}是铂金严选用户，解锁消耗$withWechatString" + "元").apply {
                                    // The span covers characters 0 to 2, the two-character prefix
                                    // of the title, so the crown tag drawable is attached to that
                                    // prefix.
                                    setSpan(CrownTagSpan(context, R.drawable.ic_user_crown_tag), 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                                } else "")
                                .setMessage(if (canView) {
                                    "是否解锁${ViewUtils.getSexTitle(sex)}的微信号和私聊"
                                } else {
                                    "${ViewUtils.getSexTitle(sex)}隐藏了微信，先和${ViewUtils.getSexTitle(sex)}私聊一下吧"
                                })
                                .setPositiveButton(getString(R.string.become_vip_unlock), View.OnClickListener {
                                    start(MyMemberFragment())
                                }).setNegativeButton("$withWechatString" + "元解锁${if (canView) "" else "私聊"}", View.OnClickListener {
                                    hostActivity.showLoading()
                                    presenter?.reportClick("400", "$userId:${if (canView) "wechat" else "im"}")
                                    setPendingPosition(this, if (canView) 5 else 6)
                                })
                                .setCancelable(false)
                                .show()
                    }

                } else if (self.sex == 2 && self.album_auth != 1 && (access == null || access.show_wechat_pay != 1)) {
                    // Sex 2 viewers see this paywall only when album_auth is not 1. The positive
                    // button leads to AuthCenterFragment instead of membership.
                    MessageDialog(context)
                            .builder()
                            .setMessage(if (canView) {
                                "是否解锁${ViewUtils.getSexTitle(sex)}的微信号和私聊"
                            } else {
                                "${ViewUtils.getSexTitle(sex)}隐藏了微信，先和${ViewUtils.getSexTitle(sex)}私聊一下吧"
                            })
                            .setPositiveButton(getString(R.string.become_auth_unlock), View.OnClickListener {
                                start(AuthCenterFragment())
                            })
                            .setNegativeButton("$withWechatString" + "元解锁${if (canView) "" else "私聊"}", View.OnClickListener {
                                hostActivity.showLoading()
                                presenter?.reportClick("400", "$userId:${if (canView) "wechat" else "im"}")
                                setPendingPosition(this, if (canView) 5 else 6)
                            })
                            .setCancelable(false)
                            .show()
                } else {
                    // Reached when no paywall applies: sex 1 or 2 viewers whose access has
                    // show_wechat_pay 1, a sex 2 viewer with album_auth 1, or any other sex value.
                    if (canView) {
                        showContactDialog()
                    } else {
                        showWechatHiddenDialog()
                    }
                }
            }
            R.id.tv_send_message -> {
                val self = LocalDataCache.userInfoTable
                val vip = self.is_vip == 1
                val sex = userHome?.user?.sex
                val grade = userHome?.user?.grade
                val access = userHome?.access
                val canView = access != null && access.show_wechat == 1
                val withWechatString = ViewUtils.formatMoney(access?.wechat_money)
                // Private-message flow: a sex 1 viewer whose access already has im_status 1 goes
                // straight to showContactPrompt with no dialog.
                if (self.sex == 1 && access?.im_status == 1) {
                    showContactPrompt()
                } else if (self.sex == 1) {
                    if (vip) {
                        val privilege = getPrivilege()
                        val nowPrivilege = privilege?.album
                        // Same free-use count as the WeChat branch: total minus cost of the album
                        // privilege, with nulls treated as 0.
                        val nowLeft = (nowPrivilege?.total ?: 0) - (nowPrivilege?.cost ?: 0)
                        MessageDialog(context)
                                .builder()
                                .setTitle(if (grade == 1) SpannableStringBuilder("标签 ${ViewUtils.getSexTitle(sex)}是铂金严选用户，解锁消耗2次或$withWechatString" + "元").apply {
                                    setSpan(CrownTagSpan(context, R.drawable.ic_user_crown_tag), 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                                } else "")
                                .setMessage("${if (canView) "是否和${ViewUtils.getSexTitle(sex)}私聊，同时解锁微信号" else "是否和${ViewUtils.getSexTitle(sex)}私聊"}\n(${if (nowLeft == 0) "今日免费机会耗尽" else "今日还有${nowLeft}次免费机会${if (nowLeft == 1 && grade == 1) "，不足本次解锁" else ""}"})")
                                .setPositiveButton("${if (nowLeft == 1 && grade == 1 || nowLeft == 0) "$withWechatString" + "元解锁" else "使用${if (grade == 1) 2 else 1}次免费解锁"}${if (canView) "" else "私聊"}", View.OnClickListener {
                                    // Paid path reports the im key and step 6, then returns before
                                    // the free send below.
                                    if ((nowLeft == 1 && grade == 1) || nowLeft == 0) {
                                        hostActivity.showLoading()
                                        presenter?.reportClick("400", "$userId:im")
                                        setPendingPosition(this, 6)
                                        return@OnClickListener
                                    }
                                    // The free path calls sendMessage with the type wechat here as
                                    // well, and records step 6 through setListPosition.
                                    hostActivity.showLoading()
                                    presenter?.sendMessage("wechat", userId)
                                    setListPosition(this, 6)
                                })
                                .setCancelable(false)
                                .show()
                    } else {
                        // The negative button here always reports im and uses step 6, whatever
                        // canView is.
                        MessageDialog(context)
                                .builder()
                                .setTitle(if (grade == 1) SpannableStringBuilder("标签 ${ViewUtils.getSexTitle(sex)}是铂金严选用户，解锁消耗$withWechatString" + "元").apply {
                                    setSpan(CrownTagSpan(context, R.drawable.ic_user_crown_tag), 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                                } else "")
                                .setMessage(if (canView) {
                                    "是否和${ViewUtils.getSexTitle(sex)}私聊，同时解锁微信号"
                                } else {
                                    "是否和${ViewUtils.getSexTitle(sex)}私聊"
                                })
                                .setPositiveButton(getString(R.string.become_vip_unlock), View.OnClickListener {
                                    start(MyMemberFragment())
                                }).setNegativeButton("$withWechatString" + "元解锁", View.OnClickListener {
                                    hostActivity.showLoading()
                                    presenter?.reportClick("400", "${userId}:im")
                                    setPendingPosition(this, 6)
                                })
                                .setCancelable(false)
                                .show()
                    }
                } else if (self.sex == 2 && self.album_auth != 1 && access?.im_status != 1) {
                    // Sex 2 viewers without album_auth 1 get the paywall only while im_status is
                    // not 1. A null access makes the safe call give null, which is not 1, so the
                    // paywall shows.
                    MessageDialog(context)
                            .builder()
                            .setMessage(if (canView) {
                                "是否和${ViewUtils.getSexTitle(sex)}私聊，同时解锁微信号"
                            } else {
                                "是否和${ViewUtils.getSexTitle(sex)}私聊"
                            })
                            .setPositiveButton(getString(R.string.become_auth_unlock), View.OnClickListener {
                                start(AuthCenterFragment())
                            })
                            .setNegativeButton("$withWechatString" + "元解锁${if (canView) "" else "私聊"}", View.OnClickListener {
                                hostActivity.showLoading()
                                presenter?.reportClick("400", "$userId:${if (canView) "wechat" else "im"}")
                                // The report key depends on canView, but the recorded step is
                                // always 6.
                                setPendingPosition(this, 6)
                            })
                            .setCancelable(false)
                            .show()
                } else {
                    // Any other viewer, including sex 2 with album_auth 1 or im_status 1, goes
                    // straight to showContactPrompt.
                    showContactPrompt()
                }
            }
            R.id.iv_user_like -> {
                val likeView = requireView().findViewById<ImageView>(R.id.iv_user_like)
                // isSelected is read before it is flipped, so a selected heart sends 2 and an
                // unselected one sends 1. The local is_focus and the icon update right away
                // without waiting for the request.
                presenter?.setFocus(userId, if (likeView.isSelected) 2 else 1)
                userHome?.user?.is_focus = if (likeView.isSelected) 0 else 1
                likeView.isSelected = !likeView.isSelected
            }
            R.id.iv_user_avatar, R.id.iv_user_avatar2 -> {
                val self = LocalDataCache.userInfoTable
                // A sex 2 viewer tapping another sex 2 user's avatar is ignored unless head_auth
                // is 1. Viewing one's own avatar skips both gates.
                if (self.sex == 2 && !LocalDataCache.isCurrentUser(userId) && userHome?.user?.sex == 2 && self.head_auth != 1) {
                    return
                } else if (self.sex == 1 && !LocalDataCache.isCurrentUser(userId) && self.is_vip != 1) {
                    val privilege = getPrivilege()
                    val leftPrivilege = privilege?.homepage
                    // A non-VIP sex 1 viewer needs homepage privilege left; for example total 2
                    // and cost 2 give 0, and the tap is ignored. Null privilege data also yields
                    // 0.
                    val left = (leftPrivilege?.total ?: 0) - (leftPrivilege?.cost ?: 0)
                    if (left <= 0) {
                        return
                    }
                }
                val access = userHome?.access
                // Anything other than show_headimg 1, including a null access, offers an
                // apply-to-view request and returns before the viewer opens.
                if (!(access?.show_headimg == 1)) {
                    val sex = ViewUtils.getSexTitle(userHome?.user?.sex)
                    // 申请查看头像
                    MessageDialog(context)
                            .builder()
                            .setMessage("${sex}隐藏了头像，向${sex}申请查看")
                            .setPositiveButton("申请查看", View.OnClickListener {
                                hostActivity.showLoading()
                                presenter?.applyView(userId, "head")
                                // Step 7 is recorded for the head request; the homepage request
                                // below uses 6.
                                setAlbumIndex(this, 7)
                            })
                            .setCancelable(false)
                            .show()
                    return
                }
                // The avatar's on-screen bounds travel with the image entity as rect, so the album
                // viewer receives the tapped view's position.
                val locationRect = Rect()
                view.getGlobalVisibleRect(locationRect)
                val imageList = ArrayList<AlbumListEntity>(1)
                // The avatar is sent as a single type 1 entry with a fixed 640 by 640 size.
                imageList.add(AlbumListEntity(type = 1, image = userHome?.user?.headImage, width = 640, height = 640, rect = locationRect))
                // The animator is set before start so the album viewer opens without the default
                // transition.
                setFragmentAnimator(DefaultNoAnimator())
                val albumViewArgs = Bundle().apply {
                    putParcelableArrayList("album_list", imageList)
                }
                start(AlbumViewFragment.newInstance(albumViewArgs))
            }
            R.id.ll_user_event -> {
                val list = userHome?.team
                // Only the first team entry is opened; an empty or null list ignores the tap.
                if (!list.isNullOrEmpty()) {
                    val eventArgs = Bundle().apply {
                        putString("event_id", list[0].team_id)
                    }
                    start(EventDetailFragment.newInstance(eventArgs))
                }
            }
            R.id.ll_user_break -> {
                val list = userHome?.icebreak
                // Same rule for ice-break tasks: the first entry's task_id is used, and an empty
                // list does nothing.
                if (!list.isNullOrEmpty()) {
                    val breakArgs = Bundle().apply {
                        putString("break_id", list[0].task_id)
                    }
                    start(BreakDetailFragment.newInstance(breakArgs))
                }
            }
            R.id.ll_user_dynamic -> {
                val dynamicArgs = Bundle().apply {
                    putString("user_id", userId)
                }
                start(MyDynamicFragment.newInstance(dynamicArgs))
            }
            R.id.iv_album_360 -> {
                // The app bar collapses first. The scroll is posted so it runs after the pending
                // layout, letting fullScroll reach the new bottom of the scroll view.
                requireView().findViewById<FlingAppBarLayout>(R.id.appbar_layout).setExpanded(false)
                requireView().findViewById<RecyclerScrollview>(R.id.sv_user_home).post {
                    requireView().findViewById<RecyclerScrollview>(R.id.sv_user_home).fullScroll(View.FOCUS_DOWN)
                }
            }
            R.id.iv_impression_edit -> {
                // Impressions can be added only when have_chat is 1; otherwise a toast explains
                // the requirement and nothing opens.
                if (userHome?.access?.have_chat == 1) {
                    val userHomeEntity = userHome?.user
                    val impressionArgs = Bundle().apply {
                        putString("user_id", userId)
                        putString("user_name", userHomeEntity?.nickname)
                        putString("head_image", userHomeEntity?.headImage)
                        // A missing sex defaults to 2 in the arguments.
                        putInt("user_sex", userHomeEntity?.sex ?: 2)
                    }
                    start(ImpressionEditFragment.newInstance(impressionArgs))
                } else {
                    ToastUtils.show(context, "只有联系过${ViewUtils.getSexTitle(userHome?.user?.sex)}才能添加印象")
                }
            }
            R.id.btn_apply_view -> {
                // The confirmation dialog sends a homepage apply request and records step 6.
                // Cancel passes a null listener, so it only closes the dialog.
                AlertDialog(context)
                        .builder()
                        .setTitle("提示")
                        .setMessage("是否申请查看${ViewUtils.getSexTitle(userHome?.user?.sex)}的主页")
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                            hostActivity.showLoading()
                            presenter?.applyView(userId, "homepage")
                            setAlbumIndex(this, 6)
                        })
                        .show()
            }
            R.id.fl_outfit_album -> {
                // Each album tile passes the album_type from the loaded data and falls back to a
                // fixed type (3, 2, 4 and 1 for the unlock button) when that album is absent.
                openAlbumViewer(userHome?.album?.album_3?.album_type ?: 3)
            }
            R.id.fl_posture_album -> {
                openAlbumViewer(userHome?.album?.album_2?.album_type ?: 2)
            }
            R.id.fl_art_album -> {
                openAlbumViewer(userHome?.album?.album_4?.album_type ?: 4)
            }
            R.id.btn_album_unlock -> {
                openAlbumViewer(userHome?.album?.album_1?.album_type ?: 1)
            }
        }
    }

    companion object {

        /**
         * Wraps the given bundle as the fragment's arguments; the bundle is attached unchanged and
         * not validated here.
         */
        fun newInstance(arguments: Bundle): UserHomeFragment {
            val fragment = UserHomeFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}

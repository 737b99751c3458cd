/*
 * Decides whether tapping a comment reply may open the replying user's home page. A reply with
 * privacy_type 1 is always refused with a toast. A reply with privacy_type 2 is refused when
 * hideFromAuthor applies to an author reply, or when allowOthers is off and the reply is neither
 * the author's nor the viewer's own. Every path that is not refused then applies the same last
 * check: it refuses when the replier is someone else, the cached sex2 is 1 and the reply's sex is
 * 1. Refusals only toast and never call the callback.
 */
package com.garlavo.liudao.guard

import android.content.Context
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.CommentReplyEntity
import com.renvafen.router.RouteCallback2
import com.renvafen.router.RouteDialogStep
import com.renvafen.utils.UiUtils

/**
 * 进入查看用户首页的拦截
 */
class CommentReplyInterceptor(private val context: Context,
                              private val reply: CommentReplyEntity?, //评论数据
                              private val allowOthers: Boolean, //是否允许他人查看神秘用户
                              private val hideFromAuthor: Boolean//神秘用户是否对作者隐藏
) : RouteDialogStep {
    override fun execute(callback: RouteCallback2?) {
        // A null reply counts as not the author.
        val isAuthor: Boolean = if (reply != null && reply.is_author == 1){
            true
        } else {
            false
        }
        // A null reply skips both privacy branches. In the last branch, reply?.sex == 1 is then
        // false, so it proceeds.
        if (reply != null && reply.privacy_type == 1){
            //匿名隐私
            UiUtils.showToast(context, context.getString(R.string.view_anonymous_user_home_tip))
        } else if (reply != null && reply.privacy_type == 2){
            //神秘隐私
            if(hideFromAuthor && isAuthor){
                //对作者隐藏掉
                UiUtils.showToast(context, context.getString(R.string.view_mystical_user_home_tip))
            } else if (!allowOthers && !isAuthor && reply.is_self != 1){
                //不让别人查看，只能自己查看自己
                UiUtils.showToast(context, context.getString(R.string.view_mystical_user_home_tip))
            } else {
                //当前评论的用户非自己，且性别为男，就提示
                if (!LocalDataCache.isCurrentUser(reply.user_id) && LocalDataCache.sex2 == 1 && reply.sex == 1){
                    // Example: privacy_type 2, allowOthers false, is_author 0, is_self 1 gets past
                    // the checks above. It still lands here if the replier is not the current user
                    // and both sex values are 1.
                    UiUtils.showToast(context, context.getString(R.string.view_males_user_home_tip))
                } else {
                    callback?.proceed()
                }
            }
        } else {
            //当前评论的用户非自己，且性别为男，就提示
            if (!LocalDataCache.isCurrentUser(reply?.user_id) && LocalDataCache.sex2 == 1 && reply?.sex == 1){
                // The same rule as for privacy_type 2, applied to any other privacy_type, such as
                // 0.
                UiUtils.showToast(context, context.getString(R.string.view_males_user_home_tip))
            } else {
                callback?.proceed()
            }
        }
    }
}

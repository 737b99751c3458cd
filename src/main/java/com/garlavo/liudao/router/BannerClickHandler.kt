/*
 * Opens a banner's link through the router, with BannerInterceptor attached as a step to whichever
 * request is built. Links starting with "http" open the web route with the link as its url. The
 * exact customer-service route gets a session_id. Any other link is routed as is. Only the web
 * branch adds a completion callback, which sends a stats event when the link matches the
 * configured invite link.
 */
package com.garlavo.liudao.router

import android.content.Context
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.analytics.StatsTracker
import com.garlavo.liudao.guard.BannerInterceptor
import com.garlavo.liudao.model.entity.BannerListEntity
import com.renvafen.router.Router

/**
 * banner打开规则
 */
class BannerClickHandler(private val context: Context, private val banner: BannerListEntity?) {


    fun navigate(){
        // A null banner or a null link becomes "". An empty link fails the first two tests and
        // goes to the last branch.
        val link = banner?.link ?: ""
        // A new interceptor is built on each call, and the same banner is passed to it so its
        // checks use the flags of the banner being opened.
        val interceptor = BannerInterceptor(context, banner)
        // This matches "https" as well, since it is a prefix test.
        if (link.startsWith("http")) {
            //banner是http链接
            Router.getInstance().buildBundleRequest("liudao://web")
                .param("url", link)
                .withStep(interceptor)
                .withCallback(PostEventRouter(object : FragmentRouter.Callback{
                    // The event is sent only when all three hold: sex2 is 2, the banner's position
                    // is 1, and the link equals the configured invite_button link. A null config
                    // makes the comparison with null false.
                    override fun onComplete() {
                        if (LocalDataCache.sex2 == 2){
                            if (banner != null && banner.position == 1){
                                //等于邀请配置
                                val invite_button = LiuDaoApplication.instance.appConfig?.invite_button
                                if (link == invite_button?.link){
                                    StatsTracker.getInstance().newEvent("enter_female_invite")
                                        .param("user_id", LocalDataCache.userId)
                                        .param("pagename", "个人中心-banner")
                                        .send()
                                }
                            }
                        }
                    }
                }))
                .navigate()
        } else if (link == "liudao://customer_service") {
            //客服路由

            val helpServiceEntities = LiuDaoApplication.instance.helpServices
            // The session id is the first help-service entry's accid, or "" if that accid is null.
            // "custom_1" is used when the list is null or empty.
            val accid = if (helpServiceEntities != null && helpServiceEntities.isNotEmpty()) helpServiceEntities[0].accid
                ?: "" else "custom_1"

            Router.getInstance().buildBundleRequest("liudao://customer_service")
                .param("session_id", accid)
                .withStep(interceptor)
                .withCallback(PostEventRouter())
                .navigate()
        } else {
            Router.getInstance().buildRequest(link)
                .withStep(interceptor)
                .withCallback(PostEventRouter())
                .navigate()
        }
    }
}

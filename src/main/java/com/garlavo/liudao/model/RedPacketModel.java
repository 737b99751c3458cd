/*
 * Wraps the two red-packet calls: sending one to a user with an amount and a description, and
 * receiving one by its id. Each method returns the PatchProxy result when it is supported.
 * Otherwise it creates a RedPacketService through ApiClient and returns its Retrofit observable
 * with no caching, or null if no service is created.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.RedPacketEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public final class RedPacketModel {
    /**
     * Static redirect passed to PatchProxy.proxy by both methods.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private interface RedPacketService {
        /**
         * 发送红包
         */
        @FormUrlEncoded
        @POST("im.redpacket/sendredpacket")
        Observable<HttpResult<RedPacketEntity>> sendRedPacket(
            @Field("receive_user") String receiveUser,
            @Field("amount") String amount,
            @Field("desc") String desc
        );

        /**
         * 领取红包
         */
        @FormUrlEncoded
        @POST("im.redpacket/receiveredpacket")
        Observable<HttpResult<Object>> receiveRedPacket(
            @Field("redpacket_id") String redPacketId
        );
    }

    /**
     * 发送红包
     */
    public final Observable<HttpResult<RedPacketEntity>> sendRedPacket(String receiveUser, String amount, String desc) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{receiveUser, amount, desc}, this, changeQuickRedirect, false, 1609,
                new Class[]{String.class, String.class, String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        RedPacketService service = ApiClient.INSTANCE.create(RedPacketService.class);
        // amount is forwarded as the caller's String unchanged; no formatting or range check
        // happens before the POST.
        return service == null ? null : service.sendRedPacket(receiveUser, amount, desc);
    }

    /**
     * 领取红包
     */
    public final Observable<HttpResult<Object>> receiveRedPacket(String redPacketId) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{redPacketId}, this, changeQuickRedirect, false, 1610,
                new Class[]{String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        RedPacketService service = ApiClient.INSTANCE.create(RedPacketService.class);
        // Returns null rather than throwing when ApiClient yields no service, so callers must
        // check before subscribing.
        return service == null ? null : service.receiveRedPacket(redPacketId);
    }
}

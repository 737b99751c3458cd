/*
 * Sends actions keyed by a p2p_id, or by a client_msg_id, to the team.teamp2p endpoints as
 * form-encoded POSTs, handing each back as an Observable of HttpResult<Object>. The first ten
 * public methods offer their arguments to the Robust PatchProxy hook and return the hook's result
 * when isSupported is set; otherwise they ask ApiClient for the Retrofit service and return null
 * if none comes back. submitText and handleReplyStatus call the service without either step.
 * bindClientMsgId sends a p2p_id together with a client_msg_id, the id those two methods take; no
 * call order is enforced here.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 同行约模型
 */
public final class TeamP2pModel {
    /**
     * Robust hook handle read by every hooked method below through PatchProxy.proxy.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private interface TeamP2pService {

        @POST("team.teamp2p/cancel")
        @FormUrlEncoded
        Observable<HttpResult<Object>> cancel(@Field("p2p_id") String id);

        @POST("team.teamp2p/handlechangeapply")
        @FormUrlEncoded
        Observable<HttpResult<Object>> handleChangeApply(@Field("p2p_id") String id, @Field("accept") int accept);

        /**
         * accept and refuse_reason travel together; when refuse_reason is null that field is
         * omitted, so the body then carries only p2p_id and accept.
         */
        @POST("team.teamp2p/confirminvite")
        @FormUrlEncoded
        Observable<HttpResult<Object>> confirmInvite(@Field("p2p_id") String p2p_id, @Field("accept") int accept, @Field("refuse_reason") String refuse_reason);

        @POST("team.teamp2p/changetime")
        @FormUrlEncoded
        Observable<HttpResult<Object>> changeTime(@Field("p2p_id") String p2p_id, @Field("change_time") String change_time);

        /**
         * images is a single string field sent as given; no joining of several images happens
         * here.
         */
        @POST("team.teamp2p/report")
        @FormUrlEncoded
        Observable<HttpResult<Object>> report(@Field("p2p_id") String p2p_id, @Field("reason") String reason, @Field("remark") String remark, @Field("images") String images);

        /**
         * Posts only the id, and the response is typed as Object, so no image data is parsed from
         * it.
         */
        @POST("team.teamp2p/photoImg")
        @FormUrlEncoded
        Observable<HttpResult<Object>> photoImg(@Field("p2p_id") String p2p_id);

        @POST("team.teamp2p/handlecancel")
        @FormUrlEncoded
        Observable<HttpResult<Object>> handleCancel(@Field("p2p_id") String p2pId, @Field("accept") int accept);

        @POST("team.teamp2p/setdatetime")
        @FormUrlEncoded
        Observable<HttpResult<Object>> setDateTime(@Field("p2p_id") String p2pId, @Field("date_time") String datetime);

        @POST("team.teamp2p/handlegift")
        @FormUrlEncoded
        Observable<HttpResult<Object>> handleGift(@Field("p2p_id") String p2pId, @Field("give") int give);

        @POST("team.teamp2p/bindclientmsgid")
        @FormUrlEncoded
        Observable<HttpResult<Object>> bindClientMsgId(@Field("p2p_id") String p2p_id, @Field("client_msg_id") String client_msg_id);

        /**
         * This endpoint and handlereplystatus are the only ones here keyed by client_msg_id alone,
         * with no p2p_id in the body.
         */
        @POST("team.teamp2p/submittext")
        @FormUrlEncoded
        Observable<HttpResult<Object>> submitText(@Field("client_msg_id") String client_msg_id, @Field("text") String text);

        @POST("team.teamp2p/handlereplystatus")
        @FormUrlEncoded
        Observable<HttpResult<Object>> handleReplyStatus(@Field("client_msg_id") String client_msg_id, @Field("status") int status);
    }

    public final Observable<HttpResult<Object>> cancel(String p2p_id) {
        // Argument values go in an Object[] and their types in a parallel Class[]; when the hook
        // reports isSupported its result replaces the normal body entirely, so no request is
        // built.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{p2p_id}, this, changeQuickRedirect, false, 1659, new Class[]{String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        TeamP2pService cancelService = ApiClient.INSTANCE.create(TeamP2pService.class);
        // A null service from ApiClient.create makes this method return null, not an Observable,
        // so callers must check before subscribing.
        return cancelService != null ? cancelService.cancel(p2p_id) : null;

    }

    public final Observable<HttpResult<Object>> handleChangeApply(String p2p_id, int accept) {
        // new Integer boxes accept for the Object[], while Integer.TYPE in the Class[] records the
        // primitive int parameter type the hook is matched against.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{p2p_id, new Integer(accept)}, this, changeQuickRedirect, false, 1658, new Class[]{String.class, Integer.TYPE}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        TeamP2pService handleChangeApplyService = ApiClient.INSTANCE.create(TeamP2pService.class);
        return handleChangeApplyService != null ? handleChangeApplyService.handleChangeApply(p2p_id, accept) : null;
    }

    public final Observable<HttpResult<Object>> confirmInvite(String p2p_id, int accept, String refuse_reason) {
        // Entry i of the Object[] and entry i of the Class[] both describe parameter i, so
        // reordering or adding a parameter means updating both arrays together.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{p2p_id, new Integer(accept), refuse_reason}, this, changeQuickRedirect, false, 1655, new Class[]{String.class, Integer.TYPE, String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        TeamP2pService confirmInviteService = ApiClient.INSTANCE.create(TeamP2pService.class);
        return confirmInviteService != null ? confirmInviteService.confirmInvite(p2p_id, accept, refuse_reason) : null;
    }

    public final Observable<HttpResult<Object>> changeTime(String p2p_id, String change_time) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{p2p_id, change_time}, this, changeQuickRedirect, false, 1657, new Class[]{String.class, String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        TeamP2pService changeTimeService = ApiClient.INSTANCE.create(TeamP2pService.class);
        // change_time is forwarded as given, with no format check in this method.
        return changeTimeService != null ? changeTimeService.changeTime(p2p_id, change_time) : null;
    }

    public final Observable<HttpResult<Object>> report(String p2p_id, String reason, String remark, String images) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{p2p_id, reason, remark, images}, this, changeQuickRedirect, false, 1662, new Class[]{String.class, String.class, String.class, String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        TeamP2pService reportService = ApiClient.INSTANCE.create(TeamP2pService.class);
        // reason, remark and images pass straight through; any of them that is null is dropped
        // from the form body.
        return reportService != null ? reportService.report(p2p_id, reason, remark, images) : null;

    }

    public final Observable<HttpResult<Object>> photoImg(String p2p_id) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{p2p_id}, this, changeQuickRedirect, false, 1664, new Class[]{String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        TeamP2pService photoImgService = ApiClient.INSTANCE.create(TeamP2pService.class);
        return photoImgService != null ? photoImgService.photoImg(p2p_id) : null;

    }

    public final Observable<HttpResult<Object>> handleCancel(String p2p_id, int accept) {
        // Same accept handling as handleChangeApply: the int is boxed for the hook and later
        // written as decimal text.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{p2p_id, new Integer(accept)}, this, changeQuickRedirect, false, 1660, new Class[]{String.class, Integer.TYPE}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        TeamP2pService handleCancelService = ApiClient.INSTANCE.create(TeamP2pService.class);
        return handleCancelService != null ? handleCancelService.handleCancel(p2p_id, accept) : null;
    }

    public final Observable<HttpResult<Object>> setDateTime(String p2p_id, String date_time) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{p2p_id, date_time}, this, changeQuickRedirect, false, 1663, new Class[]{String.class, String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        TeamP2pService setDateTimeService = ApiClient.INSTANCE.create(TeamP2pService.class);
        // Posts to setdatetime, an endpoint separate from changetime, although both send the id
        // plus one time string.
        return setDateTimeService != null ? setDateTimeService.setDateTime(p2p_id, date_time) : null;
    }

    public final Observable<HttpResult<Object>> handleGift(String p2p_id, int give) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{p2p_id, new Integer(give)}, this, changeQuickRedirect, false, 1661, new Class[]{String.class, Integer.TYPE}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        TeamP2pService handleGiftService = ApiClient.INSTANCE.create(TeamP2pService.class);
        // give is written as decimal text, so handleGift("7", 1) posts p2p_id=7 and give=1.
        return handleGiftService != null ? handleGiftService.handleGift(p2p_id, give) : null;
    }

    public final Observable<HttpResult<Object>> bindClientMsgId(String p2p_id, String client_msg_id) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{p2p_id, client_msg_id}, this, changeQuickRedirect, false, 1665, new Class[]{String.class, String.class}, Observable.class);
        if (proxyResult.isSupported) {
            return (Observable) proxyResult.result;
        }
        TeamP2pService bindClientMsgIdService = ApiClient.INSTANCE.create(TeamP2pService.class);
        // The only hooked method that sends a client_msg_id; it pairs that id with a p2p_id.
        return bindClientMsgIdService != null ? bindClientMsgIdService.bindClientMsgId(p2p_id, client_msg_id) : null;
    }

    /** The text answered to a team message, by the message's client id. */
    public final Observable<HttpResult<Object>> submitText(String client_msg_id, String text) {
        // No hook and no null branch: the service from ApiClient.create is called directly, so
        // this method returns whatever that call yields.
        return ApiClient.INSTANCE.create(TeamP2pService.class).submitText(client_msg_id, text);
    }

    /** How a team message was answered, by the message's client id. */
    public final Observable<HttpResult<Object>> handleReplyStatus(String client_msg_id, int status) {
        // status is written as decimal text; like submitText, this method skips the patch hook and
        // the null check.
        return ApiClient.INSTANCE.create(TeamP2pService.class).handleReplyStatus(client_msg_id, status);
    }
}

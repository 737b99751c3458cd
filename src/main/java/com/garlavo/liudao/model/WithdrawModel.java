/*
 * Offers withdrawal info, withdrawal history and withdrawal submission as RxJava Observables over
 * a private Retrofit interface from ApiClient. Each public method first consults PatchProxy with
 * its boxed arguments and id, and returns the proxied result when isSupported is set. Only the
 * history list is cached, through CacheStore.loadWithCache with the WithdrawBillType token. Its
 * request is built by DefaultImpls, which supplies page_size from a bit mask.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.garlavo.liudao.model.entity.WithdrawBillEntity;
import com.garlavo.liudao.model.entity.WithdrawInfoEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 提现相关
 */
public final class WithdrawModel {
    /**
     * Static hook passed to PatchProxy by all three public methods.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private interface WithdrawApi {
        @FormUrlEncoded
        @POST("account.wallet/withdrawInfo")
        Observable<HttpResult<WithdrawInfoEntity>> fetchWithdrawInfo(@Field("type") int type);

        /**
         * 提现记录
         */
        @FormUrlEncoded
        @POST("account.wallet/withdrawhistory")
        Observable<HttpResult<MultiPageEntity<WithdrawBillEntity>>> fetchWithdrawBillList(@Field("page") int page,
                                                                                          @Field("page_size") int pageSize);

        /**
         * 提现
         */
        @FormUrlEncoded
        @POST("account.wallet/submitwithdraw")
        Observable<HttpResult<Object>> submitWithdraw(@Field("type") int type, @Field("amount") Double amount);

        final class DefaultImpls {
            public static ChangeQuickRedirect changeQuickRedirect;

            /**
             * 默认参数桥接：mask 含 2 时 page_size 取 20
             */
            @FormUrlEncoded
            @POST("account.wallet/withdrawhistory")
            public static Observable fetchWithdrawBillList(WithdrawApi api, int page, int pageSize, int mask, Object superCall) {
                // Invoked statically, with a null target and the static flag set, under id 1735.
                PatchProxyResult result = PatchProxy.proxy(new Object[]{api, Integer.valueOf(page), Integer.valueOf(pageSize),
                                Integer.valueOf(mask), superCall}, null, changeQuickRedirect, true, 1735,
                        new Class[]{WithdrawApi.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Object.class},
                        Observable.class);
                if (result.isSupported) {
                    return (Observable) result.result;
                }
                // Any non-null superCall ends in this exception; the request is built only when
                // superCall is null.
                if (superCall != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getWithdrawBillList");
                }
                // Here bit 2 picks the default: mask 2 gives 2 & 2 = 2, so page_size becomes 20;
                // mask 0 keeps pageSize.
                return api.fetchWithdrawBillList(page, (mask & 2) != 0 ? 20 : pageSize);
            }
        }
    }

    /**
     * 获取提现记录列表
     */
    public final Observable<HttpResult<MultiPageEntity<WithdrawBillEntity>>> getWithdrawBillList(int page) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{Integer.valueOf(page)}, this, changeQuickRedirect, false, 1732,
                new Class[]{Integer.TYPE},
                Observable.class);
        if (result.isSupported) {
            return (Observable) result.result;
        }
        // Only the page is in the key; page 2 gives "getWithdrawBillList?pageNO=2".
        String key = "getWithdrawBillList?pageNO=" + page;
        Type type = new WithdrawBillType().getType();
        WithdrawApi withdrawApi = ApiClient.INSTANCE.create(WithdrawApi.class);
        // pageSize 0 with mask 2 means the server receives page_size 20.
        Observable<HttpResult<MultiPageEntity<WithdrawBillEntity>>> api = withdrawApi != null ? WithdrawApi.DefaultImpls.fetchWithdrawBillList(withdrawApi, page, 0, 2, null) : null;
        // The final flag is true only for page 1; a null proxy from ApiClient passes null on to
        // CacheStore.
        return CacheStore.loadWithCache(key, type, api, true, page == 1);
    }

    /**
     * 提交提现申请
     */
    public final Observable<HttpResult<Object>> submitWithdraw(int type, Double amount) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{Integer.valueOf(type), amount}, this, changeQuickRedirect, false, 1734,
                new Class[]{Integer.TYPE, Double.class},
                Observable.class);
        if (result.isSupported) {
            return (Observable) result.result;
        }
        WithdrawApi withdrawApi = ApiClient.INSTANCE.create(WithdrawApi.class);
        // Submission is not routed through CacheStore; null comes back when ApiClient yields no
        // proxy.
        return withdrawApi != null ? withdrawApi.submitWithdraw(type, amount) : null;
    }

    /**
     * 提现信息
     *
     * @return HttpResult<WithdrawInfoEntity>
     */
    public final Observable<HttpResult<WithdrawInfoEntity>> getWithdrawInfo(int type) {
        // The type value is boxed for PatchProxy and then sent unchanged as the type form field.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{Integer.valueOf(type)}, this, changeQuickRedirect, false, 1733,
                new Class[]{Integer.TYPE},
                Observable.class);
        if (result.isSupported) {
            return (Observable) result.result;
        }
        WithdrawApi withdrawApi = ApiClient.INSTANCE.create(WithdrawApi.class);
        // Uncached: the network Observable is returned as is.
        return withdrawApi != null ? withdrawApi.fetchWithdrawInfo(type) : null;
    }

}

/*
 * Provides wallet balance, currency exchange, bill history and account binding as RxJava
 * Observables over a private Retrofit interface from ApiClient. Each public method first gives
 * PatchProxy its boxed arguments and an id, and returns the proxied result when isSupported is
 * set. Balance and bill history go through CacheStore.loadWithCache with the WalletInfoType and
 * WalletBillType tokens. The bill request is built via DefaultImpls, which fills page_size from a
 * bit mask. Exchange and binding call the network directly.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.MultiPageEntity;
import com.garlavo.liudao.model.entity.WalletBillEntity;
import com.garlavo.liudao.model.entity.WalletInfoEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 钱包相关
 */
public final class WalletModel {
    /**
     * Static hook passed to PatchProxy by every public method of WalletModel.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private interface WalletApi {
        @POST("account.wallet/balance")
        Observable<HttpResult<WalletInfoEntity>> fetchWalletInfo();

        @FormUrlEncoded
        @POST("account.wallet/exchange")
        Observable<HttpResult<Object>> exchange(@Field("type") int type, @Field("amount") double amount);

        @FormUrlEncoded
        @POST("account.wallet/accountlog")
        Observable<HttpResult<MultiPageEntity<WalletBillEntity>>> fetchWalletBillList(@Field("type") int type,
                                                                                      @Field("page") int page,
                                                                                      @Field("page_size") int pageSize);
        @FormUrlEncoded
        @POST("account.wallet/bindaccount")
        Observable<HttpResult<Object>> bindAccount(@Field("face_img") String faceImg,
                                                   @Field("account") String account,
                                                   @Field("realname") String realName);

        /**
         * Static helper that holds the default-argument path for the bill request, with its own
         * PatchProxy hook.
         */
        final class DefaultImpls {
            public static ChangeQuickRedirect changeQuickRedirect;

            /**
             * 默认参数桥接：mask 含 4 时 page_size 取 20
             */
            @FormUrlEncoded
            @POST("account.wallet/accountlog")
            public static Observable fetchWalletBillList(WalletApi api, int type, int page, int pageSize, int mask, Object superCall) {
                // Invoked as a static call: the target is null and the static flag is true, under
                // id 1721.
                PatchProxyResult result = PatchProxy.proxy(new Object[]{api, Integer.valueOf(type), Integer.valueOf(page),
                                Integer.valueOf(pageSize), Integer.valueOf(mask), superCall}, null, changeQuickRedirect, true, 1721,
                        new Class[]{WalletApi.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Object.class},
                        Observable.class);
                if (result.isSupported) {
                    return (Observable) result.result;
                }
                // A non-null superCall always throws, so callers must pass null to reach the
                // request.
                if (superCall != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getWalletBillList");
                }
                // Bit 4 of mask selects the default: mask 4 gives 4 & 4 = 4, so page_size is 20
                // whatever pageSize says; mask 0 sends pageSize as given.
                return api.fetchWalletBillList(type, page, (mask & 4) != 0 ? 20 : pageSize);
            }
        }
    }

    /**
     * 获取钱包信息 (带缓存)
     */
    public final Observable<HttpResult<WalletInfoEntity>> getWalletInfo() {
        // Id 1717 takes no arguments, so empty object and class arrays are passed.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1717, new Class[0], Observable.class);
        if (result.isSupported) {
            return (Observable) result.result;
        }
        Type type = new WalletInfoType().getType();
        WalletApi walletApi = ApiClient.INSTANCE.create(WalletApi.class);
        Observable<HttpResult<WalletInfoEntity>> observable = walletApi != null ? walletApi.fetchWalletInfo() : null;
        // Every call uses the same fixed key, and both flags are true.
        return CacheStore.loadWithCache("getWalletInfo", type, observable, true, true);
    }

    /**
     * 货币兑换
     */
    public final Observable<HttpResult<Object>> exchange(int afterType, double amount) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{Integer.valueOf(afterType), Double.valueOf(amount)}, this, changeQuickRedirect, false, 1720,
                new Class[]{Integer.TYPE, Double.TYPE},
                Observable.class);
        if (result.isSupported) {
            return (Observable) result.result;
        }
        WalletApi walletApi = ApiClient.INSTANCE.create(WalletApi.class);
        // Not routed through CacheStore; a null proxy from ApiClient makes this return null.
        return walletApi != null ? walletApi.exchange(afterType, amount) : null;
    }

    /**
     * 钱包账单列表 (带缓存)
     */
    public final Observable<HttpResult<MultiPageEntity<WalletBillEntity>>> getWalletBillList(int type, int page) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{Integer.valueOf(type), Integer.valueOf(page)}, this, changeQuickRedirect, false, 1718,
                new Class[]{Integer.TYPE, Integer.TYPE},
                Observable.class);
        if (result.isSupported) {
            return (Observable) result.result;
        }
        // The key combines bill type and page: type 2 and page 3 give
        // "getWalletBillList?billType=2&pageNO=3", so each type pages separately in the cache.
        String url = "getWalletBillList?billType=" + type + "&pageNO=" + page;
        Type reqType = new WalletBillType().getType();
        WalletApi walletApi = ApiClient.INSTANCE.create(WalletApi.class);
        // pageSize 0 with mask 4 goes through DefaultImpls, so the server is asked for 20 bills
        // per page, not 0.
        Observable<HttpResult<MultiPageEntity<WalletBillEntity>>> api = walletApi != null ? WalletApi.DefaultImpls.fetchWalletBillList(walletApi, type, page, 0, 4, null) : null;
        // The last flag is true only when page is 1.
        return CacheStore.loadWithCache(url, reqType, api, true, page == 1);
    }

    /**
     * 绑定账户
     */
    public final Observable<HttpResult<Object>> bindAccount(String faceImg, String account, String realName) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{faceImg, account, realName}, this, changeQuickRedirect, false, 1719,
                new Class[]{String.class, String.class, String.class},
                Observable.class);
        if (result.isSupported) {
            return (Observable) result.result;
        } else {
            WalletApi walletApi = ApiClient.INSTANCE.create(WalletApi.class);
            // Binding goes straight to the network with the three form fields and is not routed
            // through CacheStore.
            return walletApi != null ? walletApi.bindAccount(faceImg, account, realName) : null;
        }
    }

}

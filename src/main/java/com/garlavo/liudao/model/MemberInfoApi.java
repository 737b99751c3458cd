/*
 * Fetches the member main page with a bodiless POST to account.vip/mainpage and routes it through
 * CacheStore under the key getMemberInfo.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.MemberInfoEntity;

import io.reactivex.Observable;

import java.lang.reflect.Type;

import retrofit2.http.POST;

public final class MemberInfoApi {

    private interface MemberService {
        @POST("account.vip/mainpage")
        Observable<HttpResult<MemberInfoEntity>> fetchMemberInfo();
    }

    public final Observable<HttpResult<MemberInfoEntity>> getMemberInfo() {
        // Gson needs the full parameterized type HttpResult<MemberInfoEntity>, which the TypeToken
        // subclass supplies at runtime.
        Type dataType = new MemberInfoTypeToken().getType();

        MemberService service = ApiClient.INSTANCE.create(MemberService.class);
        // When the service is null, the request handed on is null too.
        Observable request = (service == null) ? null : service.fetchMemberInfo();
        // Mask 24 leaves both flags at their defaults
        return CacheStore.loadWithCache("getMemberInfo", dataType, request, true, true);
    }

}

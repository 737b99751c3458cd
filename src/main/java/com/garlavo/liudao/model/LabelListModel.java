/*
 * Loads labels filtered by type and sex, caching each combination separately. The two arguments go
 * unchanged into both the cache key and the query string, and CacheStore receives the request
 * along with the captured generic response type.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.CommonListEntity;
import com.garlavo.liudao.model.entity.LabelListEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

import retrofit2.http.GET;
import retrofit2.http.Query;

public final class LabelListModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    public final Observable<HttpResult<CommonListEntity<LabelListEntity>>> getLabelList(int type, int sex) {
        // Index 1558 lets an installed patch redirect supply the result instead.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(type), new Integer(sex)}, this, changeQuickRedirect, false, 1558, new Class[]{Integer.TYPE, Integer.TYPE}, Observable.class);
        if (result.isSupported) {
            return (Observable) result.result;
        }
        // Example: type 1, sex 2 gives "getLabelList?type=1&sex=2".
        String key = "getLabelList?type=" + type + "&sex=" + sex;
        Type responseType = new LabelListType().getType();
        LabelService service = ApiClient.INSTANCE.create(LabelService.class);
        Observable observable = service != null ? service.getLabelList(type, sex) : null;
        // Both flags are fixed true, as for the job list; a null service passes a null request.
        return CacheStore.loadWithCache(key, responseType, observable, true, true);
    }

    private interface LabelService {
        @GET("common/getlabel")
        Observable<HttpResult<CommonListEntity<LabelListEntity>>> getLabelList(@Query("type") int type, @Query("sex") int sex);
    }
}

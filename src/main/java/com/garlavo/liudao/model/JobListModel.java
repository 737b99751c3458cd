/*
 * Loads the job list, which takes no parameters, through one fixed cache entry. A Retrofit service
 * from ApiClient produces the request, and CacheStore combines it with the cached copy under the
 * key getJobList, using the captured generic type.
 */
package com.garlavo.liudao.model;

import com.garlavo.liudao.cache.CacheStore;
import com.garlavo.liudao.http.ApiClient;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.CommonListEntity;
import com.garlavo.liudao.model.entity.JobListEntity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observable;

import java.lang.reflect.Type;

import retrofit2.http.GET;

public final class JobListModel {
    public static ChangeQuickRedirect changeQuickRedirect;

    public final Observable<HttpResult<CommonListEntity<JobListEntity>>> getJobList() {
        // The empty argument array matches the empty parameter list; index 1557 names this method
        // to the patch redirect.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1557, new Class[0], Observable.class);
        if (result.isSupported) {
            return (Observable) result.result;
        }
        Type type = new JobListType().getType();
        JobService service = ApiClient.INSTANCE.create(JobService.class);
        Observable observable = service != null ? service.getJobList() : null;
        // Both flags are always true here, while the paged models pass true only for page 1.
        return CacheStore.loadWithCache("getJobList", type, observable, true, true);
    }

    private interface JobService {
        @GET("common/getJobsList")
        Observable<HttpResult<CommonListEntity<JobListEntity>>> getJobList();
    }
}

/*
 * Captures the generic job list response type for Gson, since runtime erasure would otherwise drop
 * the nested type arguments.
 */
package com.garlavo.liudao.model;

import com.google.gson.reflect.TypeToken;
import com.garlavo.liudao.http.HttpResult;
import com.garlavo.liudao.model.entity.CommonListEntity;
import com.garlavo.liudao.model.entity.JobListEntity;

public final class JobListType extends TypeToken<HttpResult<CommonListEntity<JobListEntity>>> {
    JobListType() {}
}

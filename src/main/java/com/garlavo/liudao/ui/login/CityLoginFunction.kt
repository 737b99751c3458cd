/*
 * An RxJava Function that turns a city id into a profile-completion request carrying the sex fixed
 * at construction, so it can sit in a flatMap chain and emit the resulting login info.
 */
package com.garlavo.liudao.ui.login

import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.model.CompleteProfileApi
import com.garlavo.liudao.model.entity.LoginInfoEntity
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * 根据City回调，请求的函数类
 * 返回Observable<HttpResult<LoginInfoEntity>> 用户登录信息
 */
class CityLoginFunction(private val sex: Int) : Function<String, Observable<HttpResult<LoginInfoEntity>>> {
    fun requestLoginByCity(cityId: String): Observable<HttpResult<LoginInfoEntity>> {
        // When completeSex returns null, an error Observable is emitted so downstream subscribers
        // still get a failure signal.
        return CompleteProfileApi()
                .completeSex(sex, null, cityId) ?: Observable.error(Throwable("未知异常错误"))
    }

    override fun apply(cityId: String): Observable<HttpResult<LoginInfoEntity>> = requestLoginByCity(cityId)
}

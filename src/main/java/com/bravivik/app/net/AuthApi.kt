/*
 * Retrofit interface for sending SMS codes, logging in by code or password, and resetting a
 * password; each call is a form-encoded POST whose reply is an ApiResponse envelope.
 */
package com.bravivik.app.net

import io.reactivex.Flowable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * AuthPresenter treats code 0 as success and passes data on; otherwise it shows msg.
 */
class ApiResponse<T>(val code: Int, val msg: String?, val data: T)

data class User(val phoneNumber: String, val hasPassword: Boolean)

interface AuthApi {
    @FormUrlEncoded @POST("sms/send")
    fun sendCode(@Field("phone") phone: String, @Field("type") type: String): Flowable<ApiResponse<Any?>>

    @FormUrlEncoded @POST("login/code")
    fun loginByCode(@Field("phone") phone: String, @Field("code") code: String): Flowable<ApiResponse<User>>

    @FormUrlEncoded @POST("login/pwd")
    fun loginByPwd(@Field("phone") phone: String, @Field("password") password: String): Flowable<ApiResponse<User>>

    @FormUrlEncoded @POST("password/reset")
    fun resetPassword(@Field("phone") phone: String, @Field("code") code: String, @Field("password") password: String): Flowable<ApiResponse<User>>
}

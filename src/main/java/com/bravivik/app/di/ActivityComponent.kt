/*
 * Hand-built injector: each inject call makes a new AuthPresenter over the private "account"
 * preferences and a fresh Retrofit AuthApi, and puts it into that activity's presenter field.
 */
package com.bravivik.app.di

import android.app.Activity
import android.content.Context
import com.bravivik.app.R
import com.bravivik.app.net.AuthApi
import com.bravivik.app.presenter.AuthPresenter
import com.bravivik.app.ui.login.LoginActivity
import com.bravivik.app.ui.login.ModifyPwdActivity
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ActivityComponent(private val activity: Activity) {

    /**
     * The base URL comes from the base_url string; the Gson converter parses the ApiResponse JSON,
     * and the RxJava2 adapter lets AuthApi return Flowable.
     */
    private fun authPresenter() = AuthPresenter(
        activity.getSharedPreferences("account", Context.MODE_PRIVATE),
        Retrofit.Builder().baseUrl(activity.getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build().create(AuthApi::class.java)
    )

    fun inject(activity: LoginActivity) {
        activity.presenter = authPresenter()
    }

    fun inject(activity: ModifyPwdActivity) {
        activity.presenter = authPresenter()
    }
}

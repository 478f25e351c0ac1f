/*
 * Runs the SMS-code, login and password-reset flow for an AuthView. Each API call goes through
 * request, which hands data to a success block only when the envelope's code is 0, else shows msg
 * or the exception's message. A sent code starts a countdown; logins keep the user and route by
 * hasPassword.
 */
package com.bravivik.app.presenter

import android.content.SharedPreferences
import com.bravivik.app.base.BasePresenter
import com.bravivik.app.base.view.AuthView
import com.bravivik.app.core.ext.rxSchedulersIo
import com.bravivik.app.net.ApiResponse
import com.bravivik.app.net.AuthApi
import com.bravivik.app.net.User
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class AuthPresenter(private val prefs: SharedPreferences, private val api: AuthApi) : BasePresenter<AuthView>() {

    /** [login]: a code to log in, else to reset the password. */
    fun sendVerifyCode(phone: String, login: Boolean) = request(api.sendCode(phone, if (login) "login" else "reset")) {
        // intervalRange without a scheduler ticks on Rx's computation scheduler, which the tests
        // replace to drive it.
        disposables.add(Flowable.intervalRange(0, COUNTDOWN + 1, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Ticks 0 to 60 come one second apart from the start, so the view shows "60s" down
                // to "1s", and tick 60 gives left 0 and re-enables the button.
                val left = COUNTDOWN - it
                if (left > 0) view?.showCountdown("${left}s") else view?.enableCodeButton()
            })
    }

    fun savePhone(phone: String) = prefs.edit().putString(PHONE, phone).apply()

    fun getSavedPhone(): String = prefs.getString(PHONE, "")!!

    fun loginByCode(phone: String, code: String) = login(api.loginByCode(phone, code))

    fun loginByPwd(phone: String, pwd: String) = login(api.loginByPwd(phone, pwd))

    private fun login(call: Flowable<ApiResponse<User>>) = request(call) {
        user = it
        if (it.hasPassword) view?.onAuthSuccess() else view?.onNeedSetPassword()
    }

    fun getUser() = user

    fun resetPassword(password: String, code: String) {
        // With no logged-in user, nothing is sent and the view hears nothing.
        val phone = user?.phoneNumber ?: return
        request(api.resetPassword(phone, code, password)) {
            user = it
            view?.onAuthSuccess()
        }
    }

    private fun <T> request(call: Flowable<ApiResponse<T>>, onSuccess: (T) -> Unit) {
        disposables.add(call.rxSchedulersIo().subscribe(
            { if (it.code == 0) onSuccess(it.data) else view?.showError(it.msg.orEmpty()) },
            { view?.showError(it.message ?: it.toString()) }
        ))
    }

    companion object {
        private const val PHONE = "phone"
        private const val COUNTDOWN = 60L

        /**
         * Kept in the companion, so a user logged in through one presenter is seen by every other
         * instance.
         */
        private var user: User? = null
    }
}

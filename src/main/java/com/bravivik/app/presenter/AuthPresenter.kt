package com.bravivik.app.presenter

import android.content.SharedPreferences
import com.bravivik.app.base.BasePresenter
import com.bravivik.app.base.view.AuthView
import com.bravivik.app.core.ext.rxSchedulersIo
import com.bravivik.app.model.User
import com.bravivik.app.net.ApiResponse
import com.bravivik.app.net.AuthApi
import com.google.gson.Gson
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class AuthPresenter(private val prefs: SharedPreferences, private val api: AuthApi) : BasePresenter<AuthView>() {

    /** [login]: a code to log in; otherwise a code to reset the password. */
    fun sendVerifyCode(phone: String, login: Boolean) =
        request(api.sendCode(phone, if (login) "login" else "reset")) { startCountdown() }

    /** One tick a second shows the seconds left; at zero the button is enabled again. */
    private fun startCountdown() {
        disposables.add(
            Flowable.intervalRange(0, COUNTDOWN + 1, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val left = COUNTDOWN - it
                    if (left > 0) view?.showCountdown("${left}s") else view?.enableCodeButton()
                }
        )
    }

    fun savePhone(phone: String) = prefs.edit().putString(PHONE, phone).apply()

    fun getSavedPhone(): String = prefs.getString(PHONE, "")!!

    fun loginByCode(phone: String, code: String) = login(api.loginByCode(phone, code))

    fun loginByPwd(phone: String, pwd: String) = login(api.loginByPwd(phone, pwd))

    private fun login(call: Flowable<ApiResponse<User>>) = request(call) {
        keepUser(it)
        if (it.hasPassword) view?.onAuthSuccess() else view?.onNeedSetPassword()
    }

    /** The logged-in user, or null. */
    fun getUser(): User? = prefs.getString(USER, null)?.let { Gson().fromJson(it, User::class.java) }

    private fun keepUser(user: User) = prefs.edit().putString(USER, Gson().toJson(user)).apply()

    /** Sets the logged-in user's password, if [code] is the reset code sent to that phone. */
    fun resetPassword(password: String, code: String) {
        val user = getUser() ?: return
        request(api.resetPassword(user.phoneNumber, code, password)) {
            keepUser(it)
            view?.onAuthSuccess()
        }
    }

    /** Runs [call] off the main thread; its data goes to [onSuccess], an error's message to the view. */
    private fun <T> request(call: Flowable<ApiResponse<T>>, onSuccess: (T) -> Unit) {
        disposables.add(call.rxSchedulersIo().subscribe(
            { if (it.code == 0) onSuccess(it.data) else view?.showError(it.msg.orEmpty()) },
            { view?.showError(it.message ?: it.toString()) }
        ))
    }

    private companion object {
        const val PHONE = "phone"
        const val USER = "user"
        const val COUNTDOWN = 60L
    }
}

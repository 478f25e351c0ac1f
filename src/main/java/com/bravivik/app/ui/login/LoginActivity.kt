/*
 * Login screen that accepts a phone number with either a verification code or a password.
 * codeLoginMode chooses which presenter login call the button makes and how applyLoginMode sets up
 * the second input field; the change link flips the mode and applies it again. Before any number
 * reaches the presenter, it must be non-empty, at least 9 characters long and start with
 * AppValidators.phonePrefix(). The presenter controls the code button through showCountdown and
 * enableCodeButton, and it chooses the next screen through onAuthSuccess or onNeedSetPassword.
 */
package com.bravivik.app.ui.login

import android.text.InputFilter
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.bravivik.app.R
import com.bravivik.app.app.AppValidators
import com.bravivik.app.base.BaseMvpActivity
import com.bravivik.app.base.view.AuthView
import com.bravivik.app.core.ext.launchActivity
import com.bravivik.app.core.ext.showToastRes
import com.bravivik.app.presenter.AuthPresenter
import com.bravivik.app.ui.main.MainActivity
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseMvpActivity<AuthView, AuthPresenter>(), AuthView {
    /**
     * 默认 验证码登录
     */
    private var codeLoginMode = true



    override fun getLayoutId(): Int = R.layout.activity_login

    override fun attachPresenter() = activityComponent.inject(this)


    // applyLoginMode runs before the listeners, so the fields match the default code mode and the
    // saved phone is filled in from the presenter.
    override fun setupViews() {

        applyLoginMode()

        // 监听器
        mTvCode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // 取手机号，发送验证码
                val phone = mEtPhone.text.toString()
                // The checks run in order and the first match wins. An empty number and a short
                // one show the same message resource, and a wrong prefix shows a different one.
                // For example, an 8-character number fails on length before its prefix is checked.
                when{
                    phone.isEmpty()->{
                        showToastRes(2131689776)
                    }
                    phone.length < 9 -> {
                        showToastRes(2131689776)
                    }
                    !phone.startsWith(AppValidators.phonePrefix()) -> {
                        showToastRes(2131689779)
                    }
                    else -> {
                        // The flag is true here, while the password reset screen passes false for
                        // the same call.
                        presenter.sendVerifyCode(phone,true)
                        // 倒计时 发送验证码
                    }
                }
            }

        })

        mBtnLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // hintText stays null when every check passes, so no toast follows a request sent
                // to the presenter.
                var hintText : Int ?= null
                // 取 手机号和密码
                val phone = mEtPhone.text.toString()
                val pwd = mEtPwd.text.toString()
                when{
                    // An empty password is caught before the phone length is checked, so an empty
                    // pair shows only this message.
                    phone.isEmpty() || pwd.isEmpty() -> {
                        hintText = 2131689778
                    }
                    phone.length < 9 -> {
                        hintText = 2131689776
                    }
                    !phone.startsWith(AppValidators.phonePrefix()) -> {
                        hintText = 2131689779
                    }
                    else -> {
                        // 更新账户
                        presenter.savePhone(phone)
                        // The phone is saved before the login result is known, so a later
                        // applyLoginMode fills it back in even if login fails. In code mode pwd
                        // holds the code, and in password mode it holds the password.
                        if (codeLoginMode) {//验证码登录
                            presenter.loginByCode(phone,pwd)
                        }else{// 密码登录
                            presenter.loginByPwd(phone,pwd)
                        }
                    }
                }
                if (hintText != null) {
                    // 显示提示
                    showToastRes(hintText)
                }
            }

        })

        mTvChange.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Switching modes clears the second field and reloads the saved phone, so a number
                // typed but not yet submitted is replaced.
                codeLoginMode = !codeLoginMode
                // 更新你 页面
                applyLoginMode()
            }

        })

    }

    /**
     * 更新模式
     */
    private fun applyLoginMode() {
        // Runs on each mode change as well as at setup, overwriting the phone field with the
        // presenter's saved value.
        mEtPhone.setText(presenter.getSavedPhone())
        if (codeLoginMode) {//验证码登录
            mEtPwd.setText("")
            mEtPwd.hint = resources.getString(2131689773)
            mTvCode.visibility = View.VISIBLE
            mBtnLogin.text = resources.getString(2131689780)
            mTvChange.text = resources.getString(2131689771)
            // Code mode takes only digits, leaves them visible and allows at most 6 characters.
            mEtPwd.inputType = InputType.TYPE_CLASS_NUMBER
            mEtPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            mEtPwd.filters = arrayOf(InputFilter.LengthFilter(6))
        } else {// 密码登录
            mEtPwd.setText("")
            mEtPwd.hint = resources.getString(2131689774)
            mTvCode.visibility = View.GONE
            mBtnLogin.text = resources.getString(2131689782)
            mTvChange.text = resources.getString(2131689770)
            // Password mode masks the input and allows up to 20 characters. The new filters array
            // replaces the 6-character limit set by code mode.
            mEtPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            mEtPwd.transformationMethod = PasswordTransformationMethod.getInstance()
            mEtPwd.filters = arrayOf(InputFilter.LengthFilter(20))
        }
    }


    // Undoes showCountdown: the code button becomes tappable again, with its normal colour and
    // label.
    override fun enableCodeButton() {
        mTvCode.isEnabled = true
        mTvCode.setTextColor(resources.getColor(2131034147))
        mTvCode.text = resources.getString(2131689772)
    }


    /**
     * 不能使用按钮
     */
    override fun showCountdown(time: String) {
        // Disabling the button while the countdown text is shown stops repeated taps from asking
        // for another code.
        mTvCode.isEnabled = false
        mTvCode.setTextColor(resources.getColor(2131034155))
        mTvCode.text = time
    }


    override fun onAuthSuccess() {
        // The login screen finishes after launching the next one, so back does not return to it.
        launchActivity(MainActivity::class.java )
        finish()
    }

    /**
     * 设置新密码
     */
    override fun onNeedSetPassword() {
        // A user who must still set a password goes to SetPwdActivity, and this screen closes.
        launchActivity(SetPwdActivity::class.java)
        finish()
    }


}

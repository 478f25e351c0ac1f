/*
 * Resets the password for the stored user's phone number, using the same AuthView and
 * AuthPresenter as the login screen. The number comes from presenter.getUser() and is shown but
 * not edited. The code button asks for a code with the flag false, and the done button checks the
 * code and both password fields before calling resetPassword. onAuthSuccess just closes the
 * screen, while onNeedSetPassword does nothing here.
 */
package com.bravivik.app.ui.login

import android.view.View
import com.bravivik.app.R
import com.bravivik.app.base.BaseMvpActivity
import com.bravivik.app.base.view.AuthView
import com.bravivik.app.core.ext.showToast
import com.bravivik.app.presenter.AuthPresenter
import kotlinx.android.synthetic.main.activity_modify_pwd.*

/**
 * 修改密码页面
 */
class ModifyPwdActivity : BaseMvpActivity<AuthView,AuthPresenter>() ,AuthView{

    override fun getLayoutId(): Int = R.layout.activity_modify_pwd

    override fun attachPresenter() = activityComponent.inject(this)


    override fun setupViews() {
        // If there is no user or no phone number, the text view shows empty text, and the empty
        // check in the code button's listener catches that.
        mTvPhone.text = presenter.getUser()?.phoneNumber
        mTvCode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val phone = mTvPhone.text.toString()
                if (phone.isEmpty()) {
                    this@ModifyPwdActivity.showToast(resources.getString(2131689776))
                } else { // 发送验证码
                    presenter.sendVerifyCode(phone, false)
                }
            }
        })

        mBtnDone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // All three inputs are trimmed, so input made only of spaces counts as empty, and
                // outer spaces are not part of the password.
                val code = mEtCode.text.toString().trim()
                val password = mEtPwd.text.toString().trim()
                val password2 = mEtPwd2.text.toString().trim()
                when {
                    code.isEmpty() -> this@ModifyPwdActivity.showToast(resources.getString(2131689799))
                    // Both fields must have at least 6 characters after trimming. Two matching
                    // 5-character entries fail here, before equality is checked.
                    password.isEmpty() || password2.isEmpty() || password.length < 6 || password2.length < 6 ->
                        // 密码至少 6 位
                        this@ModifyPwdActivity.showToast(resources.getString(2131689793))
                    // The fields are compared only after both have passed the length rule.
                    password != password2 ->  this@ModifyPwdActivity.showToast(resources.getString(2131689795))
                    else -> { presenter.resetPassword(password2, code) }
                }
            }
        })
    }


    /**
     * 重置密码成功
     */
    override fun onAuthSuccess() {
        // A successful reset just returns to the previous screen.
        finish()
    }

    override fun onNeedSetPassword() {
    }


    override fun enableCodeButton() {
        mTvCode.isEnabled = true
        mTvCode.setTextColor(resources.getColor(2131034147))
        mTvCode.text = resources.getString(2131689772)
    }

    /**
     * 不能使用按钮
     */
    override fun showCountdown(time: String) {
        // While the countdown text is shown, the code button is disabled, as on the login screen.
        mTvCode.isEnabled = false
        mTvCode.setTextColor(resources.getColor(2131034155))
        mTvCode.text = time
    }

}

package com.bravivik.app.base.view

interface AuthView : BaseView {
    fun enableCodeButton()
    fun showCountdown(time: String)
    fun onAuthSuccess()
    fun onNeedSetPassword()
}

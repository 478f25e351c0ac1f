package com.bravivik.app.base.view

interface AuthView {
    fun enableCodeButton()
    fun showCountdown(time: String)
    fun onAuthSuccess()
    fun onNeedSetPassword()

    /** A message from the server, or why it could not be reached. */
    fun showError(message: String)
}

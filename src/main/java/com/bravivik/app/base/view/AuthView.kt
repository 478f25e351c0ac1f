/*
 * Callbacks AuthPresenter makes on its screen: countdown, results, errors.
 */
package com.bravivik.app.base.view

interface AuthView {
    fun enableCodeButton()
    fun showCountdown(time: String)
    fun onAuthSuccess()
    fun onNeedSetPassword()
    fun showError(message: String)
}

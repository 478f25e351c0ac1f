package com.bravivik.app.base.view

interface BaseView {
    /** Shows a message from the server, or why it could not be reached. */
    fun showError(message: String)
}

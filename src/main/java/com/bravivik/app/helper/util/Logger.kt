package com.bravivik.app.helper.util

import android.util.Log

object Logger {
    private const val TAG = "bravivik"

    fun info(message: String) = Log.i(TAG, message)

    fun error(message: String) = Log.e(TAG, message)
}

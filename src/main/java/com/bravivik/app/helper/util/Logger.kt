/*
 * Writes info and error messages to Logcat under one fixed tag.
 */
package com.bravivik.app.helper.util

import android.util.Log

object Logger {
    fun info(message: String) = Log.i("bravivik", message)

    fun error(message: String) = Log.e("bravivik", message)
}

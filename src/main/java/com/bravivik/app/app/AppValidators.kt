/*
 * Exposes a fixed phone-number prefix, "1", as a plain function.
 */
package com.bravivik.app.app

object AppValidators {
    fun phonePrefix(): String = "1"
}

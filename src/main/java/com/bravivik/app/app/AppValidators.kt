package com.bravivik.app.app

object AppValidators {
    /** Every phone number that the account server serves starts with this. */
    fun phonePrefix(): String = "1"
}

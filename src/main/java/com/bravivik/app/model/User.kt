package com.bravivik.app.model

data class User(val phoneNumber: String, val hasPassword: Boolean)

package com.bravivik.app.ui.login

import androidx.appcompat.app.AppCompatActivity

/** Where a login without a password leads; it has no content yet. */
class SetPwdActivity : AppCompatActivity()

package com.bravivik.app.ui.main

import androidx.appcompat.app.AppCompatActivity

/** Where login leads; it has no content yet. */
class MainActivity : AppCompatActivity()

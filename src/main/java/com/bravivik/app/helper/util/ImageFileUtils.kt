/*
 * Decodes the image file at a path through BitmapFactory.decodeFile.
 */
package com.bravivik.app.helper.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object ImageFileUtils {
    fun pathToBitmap(path: String?): Bitmap = BitmapFactory.decodeFile(path)
}

package com.bravivik.app

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.camera.core.CameraSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import com.bravivik.app.ui.edit.TakePhotoFrontActivity
import kotlinx.android.synthetic.main.activity_take_photo.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TakePhotoFrontActivityTest {

    private fun TakePhotoFrontActivity.take() {
        mIvTake.performClick()
        assertEquals(View.VISIBLE, mProgress.visibility)
        for (i in 0..500) if (mIvUse.visibility != View.VISIBLE) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(View.GONE, mProgress.visibility)
        assertEquals(View.VISIBLE, mIvPreview.visibility)
    }

    @Test
    fun takesRetakesAndUsesFrontPhoto() {
        val activity = Robolectric.buildActivity(TakePhotoFrontActivity::class.java).setup().get()
        assertNull(activity.supportActionBar)
        assertSame(CameraSelector.DEFAULT_FRONT_CAMERA, ProcessCameraProvider.getInstance(activity).get().selector)
        activity.take()
        activity.mIvX.performClick()
        assertEquals(View.GONE, activity.mIvPreview.visibility)
        assertEquals(View.VISIBLE, activity.mIvTake.visibility)
        activity.take()
        activity.mIvUse.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(File(shadowOf(activity).resultIntent.data!!.path!!).length() > 0)

        val empty = Robolectric.buildActivity(TakePhotoFrontActivity::class.java).setup().get()
        empty.mIvX.performClick()
        assertTrue(empty.isFinishing)
    }
}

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
import org.robolectric.Robolectric.setupActivity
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
        assertEquals(View.VISIBLE, mIvPreview.visibility)
    }

    @Test
    fun takesRetakesAndUsesFrontPhoto() {
        with(setupActivity(TakePhotoFrontActivity::class.java)) {
            assertNull(supportActionBar)
            assertSame(CameraSelector.DEFAULT_FRONT_CAMERA, ProcessCameraProvider.getInstance(this).get().selector)
            take()
            mIvX.performClick()
            assertEquals(View.GONE, mIvPreview.visibility)
            take()
            mIvUse.performClick()
            assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
            assertTrue(File(shadowOf(this).resultIntent.data!!.path!!).length() > 0)
        }
        with(setupActivity(TakePhotoFrontActivity::class.java)) {
            mIvX.performClick()
            assertTrue(isFinishing)
        }
    }
}

// CameraX stand-in: not served here, and the camera is a device. Only what the app calls.
package androidx.camera.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.camera.core.Preview

/** Shows the camera's frames; this camera has none, so it stays blank. */
class PreviewView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val surfaceProvider = Preview.SurfaceProvider {}
}

// Stand-in for CameraX, which is not served here: only what the app calls.
package androidx.camera.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.camera.core.Preview

class PreviewView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val surfaceProvider = Preview.SurfaceProvider {}
}

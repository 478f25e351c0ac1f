// CameraX stand-in: not served here, and the camera is a device. Only what the app calls.
package androidx.camera.core

class Preview private constructor() : UseCase() {
    /** Where the frames would go. */
    fun interface SurfaceProvider {
        fun onSurfaceRequested()
    }

    /** This camera sends no frames, so there is nothing to hand on. */
    fun setSurfaceProvider(provider: SurfaceProvider?) {}

    class Builder {
        fun build() = Preview()
    }
}

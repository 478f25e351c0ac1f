// CameraX stand-in: not served here, and the camera is a device. Only what the app calls.
package androidx.camera.core

class ImageCaptureException(message: String, cause: Throwable?) : Exception(message, cause)

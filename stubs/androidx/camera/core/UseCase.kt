// CameraX stand-in: not served here, and the camera is a device. Only what the app calls.
package androidx.camera.core

/** What a camera provider binds: a [Preview] or an [ImageCapture]. */
abstract class UseCase

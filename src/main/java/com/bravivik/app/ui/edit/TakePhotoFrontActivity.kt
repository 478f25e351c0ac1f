/*
 * Captures one still photo with the front camera through CameraX, shows it for confirmation and
 * hands its file Uri back to the calling screen. onCreate makes the window full screen, picks the
 * output folder, wires the buttons and starts the camera. When the camera provider is ready,
 * startCamera binds a preview and an ImageCapture to this activity's lifecycle on the main thread.
 * A tap on take runs takePhoto, which writes a timestamped JPEG; once the file is saved, it stores
 * photoUri and calls showPreview to decode the image off the main thread. photoUri is the shared
 * state: while it is null the close button finishes the screen, and once it is set the close
 * button clears the photo for a retake and the use button returns it.
 */
package com.bravivik.app.ui.edit

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.bravivik.app.R
import com.bravivik.app.core.ext.rxSchedulersIo
import com.bravivik.app.helper.util.ImageFileUtils
import com.bravivik.app.helper.util.Logger
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_take_photo.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 拍照
 */
class TakePhotoFrontActivity : AppCompatActivity() {

    /**
     * Null until the provider listener in startCamera runs, and until then takePhoto returns at
     * once.
     */
    private var imageCapture: ImageCapture? = null

    /**
     * Set in onCreate before any capture can start; takePhoto creates each photo file inside it.
     */
    private lateinit var outputDirectory: File
    private lateinit var cameraExecutor: ExecutorService

    /**
     * Uri of the last saved photo, or null when none is waiting; the close button's two roles and
     * the returned result both depend on it.
     */
    private var photoUri: Uri? = null

    /**
     * 显示预览图
     */
    private var previewDisposable: Disposable? = null

    /**
     * Decodes the saved file into a bitmap on the schedulers that rxSchedulersIo applies. On
     * success it shows the image and the use button; on error it brings back the take button so
     * the user can retry.
     */
    private fun showPreview() {
        // Disposing the earlier load stops its subscriber, so an older decode cannot overwrite a
        // newer preview.
        previewDisposable?.dispose()
        previewDisposable = Flowable.fromCallable { ImageFileUtils.pathToBitmap(photoUri?.path) }
            .rxSchedulersIo()
            .subscribe({
                // 隐藏loading
                mProgress.visibility = View.GONE
                // 显示预览图
                mIvPreview.visibility = View.VISIBLE
                // The take button stays INVISIBLE from takePhoto, so at this point the user
                // chooses between the close and use buttons.
                mIvPreview.setImageBitmap(it)
                // 显示 使用按钮
                mIvUse.visibility = View.VISIBLE
            }, {
                // The error branch also restores the take button, which takePhoto hid.
                mProgress.visibility = View.GONE
                mIvTake.visibility = View.VISIBLE
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 全屏显示，把手机的状态栏也隐藏掉
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // The title feature is requested before setContentView, because Android rejects feature
        // requests once content has been added.
        setContentView(R.layout.activity_take_photo)

        // 初始化 输出路径
        outputDirectory = createOutputDirectory()

        cameraExecutor = Executors.newSingleThreadExecutor()

        setupClickListeners()
        // Listeners exist before the camera is bound, but a tap on take does nothing until the
        // listener below has created imageCapture.
        startCamera()
    }


    // 启动相机
    private fun startCamera() {
        // getInstance returns a future. The listener runs on the main executor once the provider
        // is ready, so it can safely read viewFinder.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        cameraProviderFuture.addListener(
            Runnable {
                val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get()

                // Preview
                val preview = Preview.Builder()
                    .build()
                    .apply { setSurfaceProvider(viewFinder.surfaceProvider) }

                // 创建 ImageCapture
                imageCapture = ImageCapture.Builder()
                    .build()
                // Always the front camera; if the device has none, binding throws and the error is
                // only logged.
                val cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA

                try {
                    // 重新绑定 use cases
                    cameraProvider.unbindAll()
                    // unbindAll clears use cases bound earlier, so binding again does not
                    // conflict. Binding to this activity opens and closes the camera with its
                    // lifecycle.
                    cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture)
                } catch (exc: Exception) {
                    Logger.error("Use case binding failed：${exc}")
                }

            },
            ContextCompat.getMainExecutor(this)
        )
    }


    /**
     * Shows the loading view, writes the capture to a file named by a millisecond timestamp and
     * reports back on the main executor, so the callbacks can change views directly. Locale.US
     * keeps the digits in the file name ASCII whatever the device locale is.
     */
    private fun takePhoto() {
        val imageCapture = imageCapture ?: return
        // 显示loading
        mProgress.visibility = View.VISIBLE
        // INVISIBLE keeps the button's layout space, and hiding it blocks a second tap while a
        // capture is in progress.
        mIvTake.visibility = View.INVISIBLE

        // 输出文件
        val photoFile = File(
            outputDirectory,
            SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US)
                .format(System.currentTimeMillis()) + ".jpg"
        )

        // 创建 output 配置 options
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()

        // Set up image capture listener, which is triggered after photo has
        // been taken
        imageCapture.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                // On failure, the loading view is hidden and the take button is restored, so the
                // user can try again.
                override fun onError(exc: ImageCaptureException) {
                    Logger.error("Photo capture failed: ${exc.message}")
                    mProgress.visibility = View.GONE
                    mIvTake.visibility = View.VISIBLE
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // photoUri is set only after the file has been written, so the use button
                    // never returns a Uri for an unsaved photo.
                    photoUri = Uri.fromFile(photoFile)
                    Logger.info("Photo capture succeeded: $photoUri")
                    showPreview()
                }
            })
    }


    /*
    返回输出目录   App-specific 目录或者 内部存储目录
    1：外存目录
    2：内存目录
     */
    private fun createOutputDirectory(): File {
        // Uses the first app-specific external media folder, with a subfolder named after the
        // app_name string. The result of mkdirs is ignored, and the check below decides instead.
        val mediaDir = externalMediaDirs.firstOrNull()?.let {
            File(it, resources.getString(R.string.app_name)).apply { mkdirs() }
        }
        // 判断
        return if (mediaDir != null && mediaDir.exists())
            // Falls back to internal filesDir when there is no external media folder or the
            // subfolder does not exist.
            mediaDir else filesDir
    }


    /**
     * 监听器
     */
    private fun setupClickListeners() {

        mIvX.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Clearing photoUri leaves the file that was already written on disk; it only
                // resets the screen for a new shot.
                if (photoUri == null) {//关闭界面
                    finish()
                } else {// 重新拍照
                    photoUri = null
                    mIvUse.visibility = View.GONE
                    mIvPreview.visibility = View.GONE
                    mIvTake.visibility = View.VISIBLE
                }
            }

        })

        mIvTake.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                takePhoto()
            }

        })

        // mIvUse becomes visible only after a successful preview, so photoUri is normally set when
        // the result intent carries it as data.
        mIvUse.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent()
                intent.data = photoUri
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

        })

    }


    override fun onDestroy() {
        super.onDestroy()
        // Disposing the pending decode keeps its subscriber from touching views after the activity
        // is destroyed.
        previewDisposable?.dispose()
        cameraExecutor.shutdown()
    }

}

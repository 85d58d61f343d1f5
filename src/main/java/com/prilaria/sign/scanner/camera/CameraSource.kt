package com.prilaria.sign.scanner.camera

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.WindowManager
import java.io.IOException

/** Runs the back camera's preview on a surface and hands every preview frame to the frame processor. */
class CameraSource(private val graphicOverlay: GraphicOverlay) {

    /** The open camera, null while stopped. */
    var camera: Camera? = null
        private set

    private var frameProcessor: FrameProcessor? = null

    fun setFrameProcessor(processor: FrameProcessor) {
        frameProcessor = processor
    }

    @Throws(IOException::class)
    fun start(holder: SurfaceHolder) {
        if (camera != null) return
        val info = Camera.CameraInfo()
        val id = (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.getCameraInfo(it, info)
            info.facing == Camera.CameraInfo.CAMERA_FACING_BACK
        } ?: throw IOException("No back-facing camera")
        val windowManager = graphicOverlay.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Clockwise turn that makes the sensor's frames upright on the display (Surface.ROTATION_* counts quarter turns).
        val rotation = (info.orientation - windowManager.defaultDisplay.rotation * 90 + 360) % 360
        camera = Camera.open(id).apply {
            parameters = parameters.apply {
                previewFormat = ImageFormat.NV21
                if (supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
                    focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                }
            }
            setDisplayOrientation(rotation)
            setPreviewDisplay(holder)
            val size = parameters.previewSize
            setPreviewCallback { data, _ -> frameProcessor?.process(data, size.width, size.height, rotation) }
            startPreview()
        }
    }

    fun updateFlashMode(flashMode: String) {
        val camera = camera ?: return
        camera.parameters = camera.parameters.apply { this.flashMode = flashMode }
    }

    /** Stops the preview and frees the camera; start opens it again. */
    fun release() {
        camera?.let {
            it.setPreviewCallback(null)
            it.stopPreview()
            it.release()
        }
        camera = null
    }
}

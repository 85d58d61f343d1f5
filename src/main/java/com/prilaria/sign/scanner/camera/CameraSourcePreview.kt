/*
 * Wraps a SurfaceView and starts the given CameraSource only once a source has been handed over
 * and the surface exists; whichever of the two comes second triggers the start. A start from
 * start() can throw IOException to the caller, while a start from surfaceCreated only logs the
 * failure.
 */
package com.prilaria.sign.scanner.camera

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import java.io.IOException

/** Shows a camera source's preview; the camera starts once both start was asked and the surface exists. */
class CameraSourcePreview(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val surfaceView = SurfaceView(context).also { addView(it) }
    private var cameraSource: CameraSource? = null
    private var surfaceAvailable = false

    init {
        surfaceView.holder.addCallback(SurfaceCallback())
    }

    @Throws(IOException::class)
    fun start(cameraSource: CameraSource) {
        this.cameraSource = cameraSource
        startIfReady()
    }

    fun stop() {
        cameraSource?.release()
        cameraSource = null
    }

    /**
     * Called from both start and surfaceCreated; CameraSource.start returns at once when its
     * camera is already open, so a second call does nothing.
     */
    private fun startIfReady() {
        if (surfaceAvailable) cameraSource?.start(surfaceView.holder)
    }

    private inner class SurfaceCallback : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            surfaceAvailable = true
            try {
                startIfReady()
            } catch (e: IOException) {
                Log.e("CameraSourcePreview", "Could not start camera source.", e)
            }
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            surfaceAvailable = false
        }
    }
}

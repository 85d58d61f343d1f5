// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper): CropImageView,
// plus setImageFilePath/getCroppedImage for the crop view of activity_crop2.
package com.theartofdev.edmodo.cropper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.concurrent.thread
import kotlin.math.hypot

/**
 * Shows the image turned by rotatedDegrees, fitted and centred, with a crop rectangle (in image
 * pixels, the whole image at first) that is resized by dragging a corner and moved by dragging
 * inside it. With a fixed aspect ratio the rectangle starts as the largest one of that ratio,
 * centred, and keeps the ratio while a corner is dragged.
 */
class CropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnCropImageCompleteListener {
        fun onCropImageComplete(view: CropImageView?, result: CropResult?)
    }

    class CropResult(val uri: Uri, val error: Exception? = null) {
        val isSuccessful get() = error == null
    }

    private var source: Bitmap? = null
    private var image: Bitmap? = null
    private val crop = RectF()
    private var listener: OnCropImageCompleteListener? = null
    private var drag = -1
    private var lastX = 0f
    private var lastY = 0f
    private val borderPaint = Paint().apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 2 * resources.displayMetrics.density }
    private val dimPaint = Paint().apply { color = 0x88000000.toInt() }
    private var fixedAspectRatio = false
    private var aspectX = 1f
    private var aspectY = 1f

    var rotatedDegrees = 0
        set(value) {
            field = value
            showImage()
        }

    fun setImageBitmap(bitmap: Bitmap) {
        source = bitmap
        showImage()
    }

    fun setImageUriAsync(uri: Uri) {
        thread {
            val bitmap = context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
            post { setImageBitmap(bitmap) }
        }
    }

    fun setImageFilePath(path: String?) = setImageBitmap(BitmapFactory.decodeFile(path))

    fun getCroppedImage(): Bitmap =
        Bitmap.createBitmap(image!!, crop.left.toInt(), crop.top.toInt(), crop.width().toInt(), crop.height().toInt())

    /** Fixes the crop rectangle to aspectRatioX:aspectRatioY. */
    fun setAspectRatio(aspectRatioX: Int, aspectRatioY: Int) {
        aspectX = aspectRatioX.toFloat()
        aspectY = aspectRatioY.toFloat()
        setFixedAspectRatio(true)
    }

    fun setFixedAspectRatio(fixAspectRatio: Boolean) {
        fixedAspectRatio = fixAspectRatio
        resetCrop()
    }

    fun setOnCropImageCompleteListener(listener: OnCropImageCompleteListener) {
        this.listener = listener
    }

    /** Writes the crop as PNG to uri off the main thread, then calls the listener on it with the write's error, if any. */
    fun saveCroppedImageAsync(uri: Uri) {
        val bitmap = getCroppedImage()
        thread {
            val error = runCatching {
                context.contentResolver.openOutputStream(uri)!!.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }.exceptionOrNull() as? Exception
            post { listener?.onCropImageComplete(this, CropResult(uri, error)) }
        }
    }

    private fun showImage() {
        val s = source ?: return
        val turned = Bitmap.createBitmap(s, 0, 0, s.width, s.height, Matrix().apply { postRotate(rotatedDegrees.toFloat()) }, true)
        image = turned
        resetCrop()
    }

    private fun resetCrop() {
        val img = image ?: return
        val w = img.width.toFloat()
        val h = img.height.toFloat()
        val scale = minOf(w / aspectX, h / aspectY)
        val cw = if (fixedAspectRatio) aspectX * scale else w
        val ch = if (fixedAspectRatio) aspectY * scale else h
        crop.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2)
        invalidate()
    }

    /** Image pixels to view pixels: fitted and centred. */
    private fun imageToView(img: Bitmap): Matrix {
        val scale = minOf(width.toFloat() / img.width, height.toFloat() / img.height)
        return Matrix().apply {
            setScale(scale, scale)
            postTranslate((width - img.width * scale) / 2, (height - img.height * scale) / 2)
        }
    }

    override fun onDraw(canvas: Canvas) {
        val img = image ?: return
        val toView = imageToView(img)
        canvas.drawBitmap(img, toView, null)
        val r = RectF().also { toView.mapRect(it, crop) }
        canvas.drawPath(Path().apply {
            fillType = Path.FillType.EVEN_ODD
            addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            addRect(r, Path.Direction.CW)
        }, dimPaint)
        canvas.drawRect(r, borderPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val img = image ?: return false
        val toImage = Matrix().also { imageToView(img).invert(it) }
        val p = floatArrayOf(event.x, event.y, 24 * resources.displayMetrics.density, 0f)
        toImage.mapPoints(p, 0, p, 0, 1)
        toImage.mapVectors(p, 2, p, 2, 1)
        val x = p[0]
        val y = p[1]
        val reach = p[2]
        val w = img.width.toFloat()
        val h = img.height.toFloat()
        when (event.actionMasked) {
            // 0..3: left-top, right-top, left-bottom, right-bottom corner; 4: the whole rectangle.
            MotionEvent.ACTION_DOWN -> drag = listOf(crop.left to crop.top, crop.right to crop.top, crop.left to crop.bottom, crop.right to crop.bottom)
                .indexOfFirst { hypot(it.first - x, it.second - y) < reach }
                .let { if (it < 0 && crop.contains(x, y)) 4 else it }
            MotionEvent.ACTION_MOVE -> if (drag == 4) {
                crop.offset((x - lastX).coerceIn(-crop.left, w - crop.right), (y - lastY).coerceIn(-crop.top, h - crop.bottom))
            } else if (drag >= 0) {
                if (drag % 2 == 0) crop.left = x.coerceIn(0f, crop.right - reach) else crop.right = x.coerceIn(crop.left + reach, w)
                if (drag < 2) crop.top = y.coerceIn(0f, crop.bottom - reach) else crop.bottom = y.coerceIn(crop.top + reach, h)
                if (fixedAspectRatio) {
                    // The dragged corner's height follows its width, both shrunk to stay inside the image.
                    val ch = minOf(crop.width() * aspectY / aspectX, if (drag < 2) crop.bottom else h - crop.top)
                    val cw = ch * aspectX / aspectY
                    if (drag % 2 == 0) crop.left = crop.right - cw else crop.right = crop.left + cw
                    if (drag < 2) crop.top = crop.bottom - ch else crop.bottom = crop.top + ch
                }
            }
        }
        lastX = x
        lastY = y
        invalidate()
        return true
    }
}

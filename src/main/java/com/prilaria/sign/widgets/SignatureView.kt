package com.prilaria.sign.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Finger-drawn signature. Each finished stroke is painted into a transparent bitmap in the pen
 * colour of that moment, so changing the colour leaves earlier strokes as they were.
 */
class SignatureView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        strokeWidth = 3 * resources.displayMetrics.density
        color = Color.BLACK
    }
    private val path = Path()
    private var lastX = 0f
    private var lastY = 0f
    private lateinit var bitmap: Bitmap

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
            // Smoothed through the midpoints of the sampled points.
            MotionEvent.ACTION_MOVE -> path.quadTo(lastX, lastY, (event.x + lastX) / 2, (event.y + lastY) / 2)
            MotionEvent.ACTION_UP -> {
                path.lineTo(event.x, event.y)
                Canvas(bitmap).drawPath(path, paint)
                path.reset()
            }
        }
        lastX = event.x
        lastY = event.y
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        canvas.drawPath(path, paint)
    }

    // A copy: the caller may recycle it after saving.
    fun getSignatureBitmap(): Bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false)

    fun clearCanvas() {
        bitmap.eraseColor(Color.TRANSPARENT)
        invalidate()
    }

    fun setPenColor(color: Int) {
        paint.color = color
    }

    fun getPenColor(): Int = paint.color
}

package com.prilaria.sign.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import kotlin.math.abs
import kotlin.math.max

/**
 * Magic-wand background eraser. The background colour is the top-left pixel of the bitmap; every
 * pixel whose red, green and blue each lie within the threshold (a percentage of the full 0..255
 * range) of it becomes transparent. Each erase starts again from the original pixels, so a lower
 * threshold brings pixels back.
 */
class HoverView(context: Context, bitmap: Bitmap, private val bitmapWidth: Int, private val bitmapHeight: Int,
                private val viewWidth: Int, private val viewHeight: Int) : View(context) {

    private val original = IntArray(bitmapWidth * bitmapHeight)
    private val drawn = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
    private var threshold = 0

    init {
        bitmap.getPixels(original, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight)
        drawn.setPixels(original, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight)
    }

    fun setMagicThreshold(threshold: Int) {
        this.threshold = threshold
    }

    fun magicEraseBitmap() {
        val bg = original[0]
        val pixels = IntArray(original.size) { i ->
            val c = original[i]
            val d = max(abs(Color.red(c) - Color.red(bg)), max(abs(Color.green(c) - Color.green(bg)), abs(Color.blue(c) - Color.blue(bg))))
            if (d * 100 < threshold * 255) Color.TRANSPARENT else c
        }
        drawn.setPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight)
    }

    fun invalidateView() = invalidate()

    fun saveDrawnBitmap(): Bitmap = drawn.copy(Bitmap.Config.ARGB_8888, false)

    override fun onDraw(canvas: Canvas) {
        canvas.drawBitmap(drawn, null, Rect(0, 0, viewWidth, viewHeight), null)
    }
}

// Stand-in for the StickerView library (com.xiaopo.flying:sticker): the sticker base class and DrawableSticker.
package com.xiaopo.flying.sticker

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.Drawable

/** Something drawn at width x height, placed on the StickerView by its matrix. */
abstract class Sticker {
    val matrix = Matrix()
    abstract val width: Int
    abstract val height: Int
    protected abstract fun drawContent(canvas: Canvas)

    fun draw(canvas: Canvas) {
        canvas.save()
        canvas.concat(matrix)
        drawContent(canvas)
        canvas.restore()
    }

    /** Corners in view coordinates: left-top, right-top, left-bottom, right-bottom (x, y each). */
    fun mappedCorners(): FloatArray {
        val p = floatArrayOf(0f, 0f, width.toFloat(), 0f, 0f, height.toFloat(), width.toFloat(), height.toFloat())
        matrix.mapPoints(p)
        return p
    }

    fun contains(x: Float, y: Float): Boolean {
        val p = floatArrayOf(x, y)
        Matrix().also { matrix.invert(it) }.mapPoints(p)
        return p[0] in 0f..width.toFloat() && p[1] in 0f..height.toFloat()
    }
}

class DrawableSticker(private val drawable: Drawable) : Sticker() {
    override val width get() = drawable.intrinsicWidth
    override val height get() = drawable.intrinsicHeight

    override fun drawContent(canvas: Canvas) {
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
    }
}

// Stand-in for the StickerView library (com.xiaopo.flying:sticker): StickerView, its corner icons
// (BitmapStickerIcon) and their events (delete, zoom).
package com.xiaopo.flying.sticker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * A FrameLayout whose children (e.g. the page image) are drawn under its stickers. A touched
 * sticker is selected: dragging moves it, and the icons sit on its corners.
 */
class StickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * Starts empty, so no corner icons show until a caller sets them, whereas the library's
     * StickerView sets up its default icons in its constructor.
     */
    var icons: List<BitmapStickerIcon> = emptyList()
    private val stickers = ArrayList<Sticker>()
    private var handlingSticker: Sticker? = null
    private var currentIcon: BitmapStickerIcon? = null
    private val downMatrix = Matrix()
    private var downX = 0f
    private var downY = 0f
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY; strokeWidth = 2f }

    /** Centred, scaled to half of what would fill the view, and selected. */
    fun addSticker(sticker: Sticker) {
        val scale = minOf(width.toFloat() / sticker.width, height.toFloat() / sticker.height) / 2
        sticker.matrix.postTranslate((width - sticker.width) / 2f, (height - sticker.height) / 2f)
        sticker.matrix.postScale(scale, scale, width / 2f, height / 2f)
        stickers.add(sticker)
        handlingSticker = sticker
        invalidate()
    }

    /** The view with its stickers, without selection border and icons. */
    fun createBitmap(): Bitmap {
        handlingSticker = null
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        draw(Canvas(bitmap))
        return bitmap
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        for (sticker in stickers) sticker.draw(canvas)
        val p = handlingSticker?.mappedCorners() ?: return
        for ((a, b) in listOf(0 to 1, 1 to 3, 3 to 2, 2 to 0))
            canvas.drawLine(p[a * 2], p[a * 2 + 1], p[b * 2], p[b * 2 + 1], borderPaint)
        for (icon in icons) {
            icon.x = p[icon.gravity * 2]
            icon.y = p[icon.gravity * 2 + 1]
            icon.draw(canvas)
        }
    }

    /**
     * Only one finger is followed here and a second pointer is ignored, whereas the library's
     * StickerView also scales and turns the selected sticker with a two-finger pinch.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = x
                downY = y
                currentIcon = if (handlingSticker == null) null
                    else icons.firstOrNull { hypot(it.x - x, it.y - y) <= BitmapStickerIcon.RADIUS }
                if (currentIcon == null) handlingSticker = stickers.lastOrNull { it.contains(x, y) }
                handlingSticker?.let { downMatrix.set(it.matrix) }
            }
            MotionEvent.ACTION_MOVE -> currentIcon?.iconEvent?.onActionMove(this, event) ?: handlingSticker?.matrix?.apply {
                set(downMatrix)
                postTranslate(x - downX, y - downY)
            }
            MotionEvent.ACTION_UP -> {
                currentIcon?.iconEvent?.onActionUp(this, event)
                currentIcon = null
            }
        }
        invalidate()
        return handlingSticker != null
    }

    internal fun removeCurrentSticker() {
        stickers.remove(handlingSticker)
        handlingSticker = null
    }

    /** Scales and turns the selected sticker about its centre, following the finger from the down point. */
    internal fun zoomAndRotateCurrentSticker(event: MotionEvent) {
        val sticker = handlingSticker ?: return
        val c = floatArrayOf(sticker.width / 2f, sticker.height / 2f)
        downMatrix.mapPoints(c)
        val scale = hypot(event.x - c[0], event.y - c[1]) / hypot(downX - c[0], downY - c[1])
        val degrees = Math.toDegrees((atan2(event.y - c[1], event.x - c[0]) - atan2(downY - c[1], downX - c[0])).toDouble())
        sticker.matrix.set(downMatrix)
        sticker.matrix.postScale(scale, scale, c[0], c[1])
        sticker.matrix.postRotate(degrees.toFloat(), c[0], c[1])
    }
}

class BitmapStickerIcon(private val drawable: Drawable?, val gravity: Int) {
    var iconEvent: StickerIconEvent? = null
    var x = 0f
    var y = 0f

    fun draw(canvas: Canvas) {
        drawable?.setBounds((x - RADIUS).toInt(), (y - RADIUS).toInt(), (x + RADIUS).toInt(), (y + RADIUS).toInt())
        drawable?.draw(canvas)
    }

    companion object {
        const val RADIUS = 30f
        // Index of the sticker corner the icon sits on (see Sticker.mappedCorners).
        const val LEFT_TOP = 0
        const val RIGHT_BOTOM = 3
    }
}

interface StickerIconEvent {
    fun onActionMove(stickerView: StickerView, event: MotionEvent) {}
    fun onActionUp(stickerView: StickerView, event: MotionEvent) {}
}

class DeleteIconEvent : StickerIconEvent {
    override fun onActionUp(stickerView: StickerView, event: MotionEvent) = stickerView.removeCurrentSticker()
}

class ZoomIconEvent : StickerIconEvent {
    override fun onActionMove(stickerView: StickerView, event: MotionEvent) = stickerView.zoomAndRotateCurrentSticker(event)
}

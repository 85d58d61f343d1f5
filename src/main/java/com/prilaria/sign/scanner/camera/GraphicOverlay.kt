package com.prilaria.sign.scanner.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** Draws the boxes of the detected objects over the camera preview. */
class GraphicOverlay(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val boxPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 6f
        color = Color.WHITE
    }
    private val frameToView = Matrix()

    /** The boxes drawn, in frame pixels. */
    var boxes: List<Rect> = emptyList()
        private set

    /** Draws [boxes] of a [frameWidth]x[frameHeight] frame that shows upright after [rotation] degrees clockwise. */
    fun setBoxes(boxes: List<Rect>, frameWidth: Int, frameHeight: Int, rotation: Int) {
        this.boxes = boxes
        val frame = RectF(0f, 0f, frameWidth.toFloat(), frameHeight.toFloat())
        frameToView.setRotate(rotation.toFloat())
        frameToView.mapRect(frame)
        frameToView.postTranslate(-frame.left, -frame.top)
        frameToView.postScale(width / frame.width(), height / frame.height())
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        boxes.forEach { canvas.drawRect(RectF(it).apply { frameToView.mapRect(this) }, boxPaint) }
    }
}

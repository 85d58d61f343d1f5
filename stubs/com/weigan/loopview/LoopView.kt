// Stand-in for LoopView (com.weigan:loopView): a vertical wheel of strings.
package com.weigan.loopview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

/**
 * Shows VISIBLE_ITEMS rows around the selected item, which sits between two lines in the middle.
 * Dragging scrolls the wheel; on release it settles on the nearest item and, if that item
 * changed, tells the listener its index.
 */
class LoopView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    fun interface OnItemSelectedListener {
        fun onItemSelected(index: Int)
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, resources.displayMetrics)
        textAlign = Paint.Align.CENTER
    }
    private val itemHeight = paint.textSize * 2
    private var items: List<String> = emptyList()
    private var selected = 0
    private var offset = 0f
    private var lastY = 0f
    private var listener: OnItemSelectedListener? = null

    fun setItems(items: List<String>) {
        this.items = items
        setInitPosition(selected)
    }

    fun setInitPosition(initPosition: Int) {
        selected = initPosition.coerceIn(0, maxOf(items.size - 1, 0))
        offset = selected * itemHeight
        invalidate()
    }

    fun setListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize((itemHeight * VISIBLE_ITEMS).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val center = height / 2f
        paint.color = Color.LTGRAY
        canvas.drawLine(0f, center - itemHeight / 2, width.toFloat(), center - itemHeight / 2, paint)
        canvas.drawLine(0f, center + itemHeight / 2, width.toFloat(), center + itemHeight / 2, paint)
        items.forEachIndexed { i, item ->
            val y = center + i * itemHeight - offset
            if (y > -itemHeight && y < height + itemHeight) {
                paint.color = if (i == (offset / itemHeight).roundToInt()) Color.BLACK else Color.GRAY
                canvas.drawText(item, width / 2f, y - (paint.ascent() + paint.descent()) / 2, paint)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE ->
                offset = (offset + lastY - event.y).coerceIn(0f, maxOf(items.size - 1, 0) * itemHeight)
            MotionEvent.ACTION_UP -> {
                // Release snaps straight to the nearest item, with none of the fling and settling
                // scroll that the library's LoopView performs.
                val index = (offset / itemHeight).roundToInt()
                offset = index * itemHeight
                if (index != selected) {
                    selected = index
                    listener?.onItemSelected(index)
                }
            }
        }
        lastY = event.y
        invalidate()
        return true
    }

    companion object {
        const val VISIBLE_ITEMS = 5
    }
}

// Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout): open and close by code.
package com.chauthai.swipereveallayout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Two children: the first (secondary, e.g. a delete button) sits at the right edge behind the
 * second (main); open slides the main view left by the secondary's width, close slides it back.
 */
class SwipeRevealLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val secondary = getChildAt(0)
        secondary.layout(width - secondary.measuredWidth, secondary.top, width, secondary.bottom)
    }

    /** There is no finger drag here, so the lock is only kept. */
    var isDragLocked = false
        private set

    fun setLockDrag(lock: Boolean) {
        isDragLocked = lock
    }

    fun open(animation: Boolean) = slide(-getChildAt(0).width.toFloat(), animation)

    fun close(animation: Boolean) = slide(0f, animation)

    private fun slide(x: Float, animation: Boolean) {
        val main = getChildAt(1)
        if (animation) main.animate().translationX(x) else main.translationX = x
    }
}

// Stand-in for ViewPagerIndicator (io.github.vejei.viewpagerindicator): CircleIndicator, one dot per page.
package io.github.vejei.viewpagerindicator.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager2.widget.ViewPager2

/** A row of dots, one per page of the ViewPager2, the current page's dot darker. */
class CircleIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val radius = 4 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var count = 0
    private var selected = 0

    fun setWithViewPager2(viewPager: ViewPager2) {
        count = viewPager.adapter?.itemCount ?: 0
        selected = viewPager.currentItem
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                selected = position
                invalidate()
            }
        })
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(resolveSize((radius * (4 * count - 2)).toInt().coerceAtLeast(0), widthMeasureSpec),
            resolveSize((radius * 2).toInt(), heightMeasureSpec))
    }

    // Dots of diameter 2r with 2r gaps, centred in the view.
    override fun onDraw(canvas: Canvas) {
        val start = (width - radius * (4 * count - 2)) / 2 + radius
        for (i in 0 until count) {
            paint.color = if (i == selected) Color.DKGRAY else Color.LTGRAY
            canvas.drawCircle(start + i * 4 * radius, height / 2f, radius, paint)
        }
    }
}

// Stand-in for Android Simple Tooltip (io.github.douglasjunior.androidSimpleTooltip): a text bubble
// over a full-screen overlay, next to an anchor view; a tap anywhere dismisses it.
package io.github.douglasjunior.androidSimpleTooltip

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView

class SimpleTooltip private constructor(private val builder: Builder) {

    fun interface OnDismissListener {
        fun onDismiss(tooltip: SimpleTooltip)
    }

    /**
     * Gravity.TOP puts the bubble above the anchor, anything else below it; both centred on the
     * anchor horizontally. Without transparentOverlay the screen around is dimmed.
     */
    fun show() {
        val anchor = builder.anchorView!!
        val overlay = FrameLayout(builder.context)
        if (!builder.transparentOverlay) overlay.setBackgroundColor(0x99000000.toInt())
        val bubble = TextView(builder.context).apply {
            text = builder.text
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.DKGRAY)
            val pad = (8 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
        }
        overlay.addView(bubble, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val popup = PopupWindow(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (builder.animated) popup.animationStyle = android.R.style.Animation_Dialog
        popup.setOnDismissListener { builder.onDismissListener?.onDismiss(this) }
        overlay.setOnClickListener { popup.dismiss() }
        overlay.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            val at = IntArray(2).also { anchor.getLocationInWindow(it) }
            val origin = IntArray(2).also { overlay.getLocationInWindow(it) }
            bubble.x = (at[0] - origin[0] + (anchor.width - bubble.width) / 2f).coerceIn(0f, maxOf(overlay.width - bubble.width, 0).toFloat())
            // The library can also put the bubble to the left or right of the anchor for side
            // gravities and draws an arrow by default; this stub has only above and below, and no
            // arrow.
            bubble.y = at[1] - origin[1] + if (builder.gravity == Gravity.TOP) -bubble.height.toFloat() else anchor.height.toFloat()
        }
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0)
    }

    /** highlightShape and overlayOffset are taken for the call chain; the overlay has no cut-out. */
    class Builder(internal val context: Context) {
        internal var anchorView: View? = null
        internal var text: CharSequence = ""
        internal var gravity = Gravity.BOTTOM
        internal var animated = false
        internal var transparentOverlay = true
        internal var onDismissListener: OnDismissListener? = null

        fun anchorView(anchorView: View) = apply { this.anchorView = anchorView }
        fun text(text: CharSequence) = apply { this.text = text }
        fun gravity(gravity: Int) = apply { this.gravity = gravity }
        fun animated(animated: Boolean) = apply { this.animated = animated }
        fun transparentOverlay(transparentOverlay: Boolean) = apply { this.transparentOverlay = transparentOverlay }
        fun highlightShape(highlightShape: Int) = this
        fun onDismissListener(onDismissListener: OnDismissListener) = apply { this.onDismissListener = onDismissListener }
        fun overlayOffset(overlayOffset: Float) = this
        /**
         * No check is made that an anchor view was given: the library's build throws
         * IllegalArgumentException when it is missing, while this stub fails only later in show.
         */
        fun build() = SimpleTooltip(this)
    }
}

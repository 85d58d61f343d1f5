// Stand-in for the StickerView library (com.xiaopo.flying:sticker): TextSticker, with the letter
// spacing and paint flags of the app's fork.
package com.xiaopo.flying.sticker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.TypedValue
import kotlin.math.ceil

/** Text sticker; resizeText lays the text out at maxTextSize (sp) and sizes the sticker to it. */
class TextSticker(private val context: Context) : Sticker() {
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private var text = ""
    private var lineSpacingExtra = 0f
    private var lineSpacingMultiplier = 1f
    private var layout: StaticLayout? = null
    var maxTextSize = 0f
    var textAlign = Layout.Alignment.ALIGN_NORMAL

    override val width get() = layout?.width ?: 0
    override val height get() = layout?.height ?: 0

    fun setText(text: String?) {
        this.text = text.orEmpty()
    }

    fun setTextColor(color: Int) {
        textPaint.color = color
    }

    fun setTypeface(typeface: Typeface?) {
        textPaint.typeface = typeface
    }

    fun setLineSpacing(add: Float, multiplier: Float) {
        lineSpacingExtra = add
        lineSpacingMultiplier = multiplier
    }

    fun setLetterSpacing(spacing: Float) {
        textPaint.letterSpacing = spacing
    }

    /** Paint flags such as Paint.UNDERLINE_TEXT_FLAG or STRIKE_THRU_TEXT_FLAG (0 for none). */
    fun setFlags(flags: Int) {
        textPaint.flags = Paint.ANTI_ALIAS_FLAG or flags
    }

    fun resizeText() {
        textPaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, maxTextSize, context.resources.displayMetrics)
        val lineWidth = text.split('\n').maxOf { ceil(Layout.getDesiredWidth(it, textPaint)).toInt() }
        @Suppress("DEPRECATION")
        layout = StaticLayout(text, textPaint, maxOf(lineWidth, 1), textAlign, lineSpacingMultiplier, lineSpacingExtra, false)
    }

    override fun drawContent(canvas: Canvas) {
        layout?.draw(canvas)
    }
}

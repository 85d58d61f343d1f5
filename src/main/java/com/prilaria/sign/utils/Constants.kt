package com.prilaria.sign.utils

import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.view.View
import com.prilaria.sign.R

/** Indexed by the widgets' visibility attributes: 0 visible, 1 invisible, 2 gone. */
val VISIBILITY_FLAGS = intArrayOf(View.VISIBLE, View.INVISIBLE, View.GONE)

/** Ink palette; the "ink_color" preference is an index into it and into inkShape. */
val inkColors = intArrayOf(R.color.black_sign, R.color.aquamarine_sign, R.color.orange_sign, R.color.gray_sign)

val inkShape = intArrayOf(R.drawable.ink_shape_black, R.drawable.ink_shape_aquamarine, R.drawable.ink_shape_orange, R.drawable.ink_shape_gray)

/** Fonts by the "font_typeface" index, with their names at the same index in fontTtfName. */
val fontTtf = intArrayOf(R.font.dejavu_sans_light, R.font.dejavu_serif, R.font.dejavu_sans_mono)

val fontTtfName = arrayOf("DejaVu Sans Light", "DejaVu Serif", "DejaVu Sans Mono")

/** Text styles by name, with the Typeface style at the same index in typeFace. */
val textTypes = arrayOf("Normal", "Bold", "Italic", "Bold Italic")

val typeFace = intArrayOf(Typeface.NORMAL, Typeface.BOLD, Typeface.ITALIC, Typeface.BOLD_ITALIC)

/** By the "alignment" index: 0 left, 1 center, 2 right. */
val alignment = arrayOf(Layout.Alignment.ALIGN_NORMAL, Layout.Alignment.ALIGN_CENTER, Layout.Alignment.ALIGN_OPPOSITE)

/** By the "text_flag" index: 0 none, 1 underline, 2 strike through. */
val textFlags = intArrayOf(0, Paint.UNDERLINE_TEXT_FLAG, Paint.STRIKE_THRU_TEXT_FLAG)

/** SimpleDateFormat patterns for dates put on documents; the first is the default. */
val dateFormate = arrayOf("dd/MM/yyyy", "MM/dd/yyyy", "yyyy-MM-dd", "dd MMM yyyy", "MMMM d, yyyy")

/** Names ("X.pdf") of the user's documents, for refusing a duplicate name. */
val nameArray: MutableList<String> = ArrayList()

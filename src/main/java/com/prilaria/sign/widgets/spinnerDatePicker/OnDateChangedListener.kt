/*
 * Told after each spinner move, with the clamped date and a 0-based month.
 */
package com.prilaria.sign.widgets.spinnerDatePicker

interface OnDateChangedListener {
    fun onDateChanged(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int)
}

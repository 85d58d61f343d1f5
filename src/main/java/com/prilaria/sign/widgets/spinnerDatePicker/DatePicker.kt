/*
 * Keeps the chosen date in one Calendar and rebuilds every spinner from it. setMinDate,
 * setMaxDate, init and each spinner move all end in updateSpinners, which first clamps the date
 * into range and then narrows each spinner's bounds to what that date allows. A spinner move goes
 * through onSpinnerChanged, which rebuilds the date from the three values before notifying. The
 * listener is set only by init and hears only spinner moves, not the clamping that setMinDate or
 * setMaxDate causes.
 */
package com.prilaria.sign.widgets.spinnerDatePicker

import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker
import java.text.DateFormatSymbols
import java.util.Calendar

/**
 * Day, month and year spinners (NumberPickers styled by numberPickerStyle) added to root, kept
 * within the min and max dates. Months are 0-based, as in Calendar.
 */
class DatePicker(root: ViewGroup, numberPickerStyle: Int) {

    private val daySpinner: NumberPicker
    private val monthSpinner: NumberPicker
    private val yearSpinner: NumberPicker
    /**
     * Index i names month i, so a slice of this array lines up with the month numbers.
     */
    private val months = DateFormatSymbols().shortMonths
    private val current = Calendar.getInstance()
    private val minDate = Calendar.getInstance().apply { set(1900, 0, 1) }
    private val maxDate = Calendar.getInstance().apply { set(2100, 11, 31) }
    private var listener: OnDateChangedListener? = null

    init {
        val context = ContextThemeWrapper(root.context, numberPickerStyle)
        val row = LinearLayout(context)
        val spinners = List(3) {
            NumberPicker(context).apply {
                // Stops the picker's text field from taking focus, so values change by scrolling.
                descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                setOnValueChangedListener { _, _, _ -> onSpinnerChanged() }
                row.addView(this, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
        }
        daySpinner = spinners[0]
        monthSpinner = spinners[1]
        yearSpinner = spinners[2]
        root.addView(row)
        // Shows today's date until init supplies one.
        updateSpinners()
    }

    fun setMinDate(minDate: Long) {
        this.minDate.timeInMillis = minDate
        updateSpinners()
    }

    fun setMaxDate(maxDate: Long) {
        this.maxDate.timeInMillis = maxDate
        updateSpinners()
    }

    /**
     * Calendar is lenient, so an out-of-range day rolls over: year 2023, month 1, day 31 becomes 3
     * March.
     */
    fun init(year: Int, monthOfYear: Int, dayOfMonth: Int, isDayShown: Boolean, listener: OnDateChangedListener) {
        current.set(year, monthOfYear, dayOfMonth)
        daySpinner.visibility = if (isDayShown) View.VISIBLE else View.GONE
        this.listener = listener
        updateSpinners()
    }

    private fun onSpinnerChanged() {
        // Day 1 comes first so the maximum below is that of the chosen month: 31 January moved to
        // month 1 of 2023 gives min(31, 28) = 28, where setting day 31 directly would roll into
        // March.
        current.set(yearSpinner.value, monthSpinner.value, 1)
        current.set(Calendar.DAY_OF_MONTH, minOf(daySpinner.value, current.getActualMaximum(Calendar.DAY_OF_MONTH)))
        updateSpinners()
        listener?.onDateChanged(this, current[Calendar.YEAR], current[Calendar.MONTH], current[Calendar.DAY_OF_MONTH])
    }

    private fun updateSpinners() {
        if (current.before(minDate)) current.timeInMillis = minDate.timeInMillis
        if (current.after(maxDate)) current.timeInMillis = maxDate.timeInMillis
        val year = current[Calendar.YEAR]
        val month = current[Calendar.MONTH]
        val atMinYear = year == minDate[Calendar.YEAR]
        val atMaxYear = year == maxDate[Calendar.YEAR]
        yearSpinner.minValue = minDate[Calendar.YEAR]
        yearSpinner.maxValue = maxDate[Calendar.YEAR]
        // Cleared before the bounds change so the old, shorter array never has to cover a wider
        // range.
        monthSpinner.displayedValues = null
        monthSpinner.minValue = if (atMinYear) minDate[Calendar.MONTH] else 0
        monthSpinner.maxValue = if (atMaxYear) maxDate[Calendar.MONTH] else 11
        // For a minimum of 15 March 2020, in year 2020 this shows months 2 to 11, ten names, while
        // the spinner values stay month numbers.
        monthSpinner.displayedValues = months.copyOfRange(monthSpinner.minValue, monthSpinner.maxValue + 1)
        daySpinner.minValue = if (atMinYear && month == minDate[Calendar.MONTH]) minDate[Calendar.DAY_OF_MONTH] else 1
        daySpinner.maxValue = if (atMaxYear && month == maxDate[Calendar.MONTH]) maxDate[Calendar.DAY_OF_MONTH]
            else current.getActualMaximum(Calendar.DAY_OF_MONTH)
        yearSpinner.value = year
        monthSpinner.value = month
        daySpinner.value = current[Calendar.DAY_OF_MONTH]
        // Without wrapping, scrolling past December stops rather than jumping to January of the
        // same year.
        for (spinner in listOf(daySpinner, monthSpinner, yearSpinner)) spinner.wrapSelectorWheel = false
    }
}

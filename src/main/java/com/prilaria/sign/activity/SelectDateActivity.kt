/*
 * Lets the user pick a date, a date format, a text type, a font, a font size and one of four ink
 * colours, then hands those choices back to the caller as an activity result. Each wheel and its
 * label start from the value saved in prefs under the same key the result later uses. Each wheel's
 * listener copies its choice into a matching text view. The confirm handler reads those text views
 * back rather than the wheels, so the labels hold the result. Tapping a header row shows or hides
 * its panel.
 */
package com.prilaria.sign.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.prilaria.sign.R
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.PreferenceHelper.get
import com.prilaria.sign.utils.dateFormate
import com.prilaria.sign.utils.dateFormatConvert
import com.prilaria.sign.utils.fontTtfName
import com.prilaria.sign.utils.inkShape
import com.prilaria.sign.utils.nullSafe
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.utils.textTypes
import com.prilaria.sign.widgets.spinnerDatePicker.DatePicker
import com.prilaria.sign.widgets.spinnerDatePicker.OnDateChangedListener
import com.weigan.loopview.LoopView
import kotlinx.android.synthetic.main.activity_select_date.*
import java.util.Calendar
import java.util.GregorianCalendar

class SelectDateActivity : BaseActivity() {

    private val TAG = javaClass.simpleName
    private val defaultDate = Calendar.getInstance()
    private val minDate = GregorianCalendar(1900, 0, 1)
    private val maxDate = GregorianCalendar(2100, 0, 1)
    /**
     * Holds the year, the one-based month and the day, joined by commas with no zero padding.
     * Calendar.MONTH index 2 becomes 3, for example. Every reformat parses this string with the
     * pattern "yyyy,MM,d".
     */
    var selectedDate = defaultDate[Calendar.YEAR].toString() + "," + defaultDate[Calendar.MONTH].plus(1)  + "," + defaultDate[Calendar.DAY_OF_MONTH]
    /**
     * Index from 0 to 3 into inkShape. Only setInk writes it, and the confirm handler returns it
     * as ink_color.
     */
    var selectedColor = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_date)
        backImg.setOnClickListener { onBackPressed() }
        // font_typeface is returned as the position of the shown font name in fontTtfName, not as
        // the name itself. font_size is parsed back from its label, which the size wheel fills
        // from the list of 8 to 72.
        leftOptionTxt.setOnClickListener {
            val returnIntent = Intent()
            returnIntent.putExtra("text",dateTxt.text.toString())
            returnIntent.putExtra("date_format",dateFormatTxt.text.toString())
            returnIntent.putExtra("text_format",textTypeTxt.text.toString())
            returnIntent.putExtra("font_typeface",fontTtfName.indexOf(fontTxt.text.toString()))
            returnIntent.putExtra("font_size",fontSizeTxt.text.toString().toInt())
            returnIntent.putExtra("ink_color",selectedColor)
            setResult(Activity.RESULT_OK, returnIntent)
            finish()

        }
        dateFormatWeel.setItems(dateFormate.toMutableList())
        // A saved format that is not in dateFormate gives -1. In that case the wheel and the label
        // both fall back to the first format.
        val dateFIndex = dateFormate.indexOf(
            nullSafe(prefs["date_format", dateFormate[0]], dateFormate[0])
        )
        dateFormatWeel.setInitPosition(if(dateFIndex!=-1) dateFIndex else 0 )
        dateFormatTxt.text = dateFormate[
            if(dateFIndex!=-1) dateFIndex else 0
        ]
        JLog.e(
            TAG,
            nullSafe(
                prefs["date_format", dateFormate[0]]
                ,dateFormate[0]))
        // The initial date text is today's date, shown in the saved format.
        dateTxt.text = dateFormatConvert(selectedDate,"yyyy,MM,d"
            ,nullSafe(prefs["date_format", dateFormate[0]]
                ,dateFormate[0]))

        // Picking a format reformats the current selectedDate with the new pattern. The chosen
        // date itself stays the same.
        dateFormatWeel.setListener { index ->
            dateFormatTxt.text = dateFormate[index]
            dateTxt.text = dateFormatConvert(selectedDate,"yyyy,MM,d"
                ,dateFormate[index])
        }

        val mDatePicker = DatePicker(datePickerContainer, R.style.NumberPickerStyle)
        mDatePicker.setMinDate(minDate.timeInMillis)
        mDatePicker.setMaxDate(maxDate.timeInMillis)
        // The picker opens on today and is bounded by minDate and maxDate.
        mDatePicker.init(defaultDate[Calendar.YEAR], defaultDate[Calendar.MONTH], defaultDate[Calendar.DAY_OF_MONTH], true,
            object : OnDateChangedListener {
                override fun onDateChanged(view: DatePicker, year: Int,
                                           monthOfYear: Int, dayOfMonth: Int) {
                    JLog.e(TAG, "$year , $monthOfYear , $dayOfMonth")
                    // Adds one to monthOfYear, the same shift the selectedDate initializer applies
                    // to Calendar.MONTH. The result is then formatted with whatever format
                    // dateFormatTxt currently shows.
                    selectedDate = year.toString() + "," + monthOfYear.plus(1) + "," + dayOfMonth
                    dateTxt.text = dateFormatConvert(selectedDate,"yyyy,MM,d"
                        ,dateFormatTxt.text.toString())

                }
        })

        textTypeWeel.setItems(textTypes.toMutableList())
        // The text type wheel and its label start from the saved text_format, or from the first
        // entry when nothing is stored.
        textTypeWeel.setInitPosition(textTypes.indexOf(
            nullSafe(
                prefs["text_format"
                    ,textTypes[0]],textTypes[0]))
        )
        textTypeTxt.text = nullSafe(
            prefs["text_format"
                ,textTypes[0]],textTypes[0])

        fontTypeWeel.setItems(fontTtfName.toMutableList())
        // The saved font_typeface is an index into fontTtfName, matching the index the confirm
        // handler returns.
        fontTypeWeel.setInitPosition(nullSafe(
            prefs["font_typeface"
                ,0],0))
        fontTxt.text = fontTtfName[nullSafe(
            prefs["font_typeface"
                ,0],0)]

        val numbers=ArrayList<String>()
        // The range 8 until 73 yields sizes 8 through 72, which is 65 entries. The saved font_size
        // is matched by its string form, so 12 selects position 4.
        for (num in 8 until 73) {
            numbers.add(num.toString())
        }
        fontSizeWeel.setItems(numbers.toMutableList())
        fontSizeWeel.setInitPosition(numbers.indexOf(
            nullSafe(
                prefs["font_size"
                    ,8],8).toString()))
        fontSizeTxt.text = nullSafe(
            prefs["font_size"
                ,8],8).toString()

        textTypeWeel.setListener { index ->
            textTypeTxt.text = textTypes[index]
        }
        fontTypeWeel.setListener { index ->
            fontTxt.text = fontTtfName[index]
        }
        fontSizeWeel.setListener { index ->
            fontSizeTxt.text = numbers[index]
        }

        // Each header toggles only its own panel between VISIBLE and GONE, so several panels can
        // be open at once.
        dateFormatLayout.setOnClickListener {
            if(dateFormatFrame.visibility == View.VISIBLE){
                dateFormatFrame.visibility = View.GONE
            }else{
                dateFormatFrame.visibility = View.VISIBLE
            }
        }

        dateLayout.setOnClickListener {
            if(datePickerContainer.visibility == View.VISIBLE){
                datePickerContainer.visibility = View.GONE
            }else{
                datePickerContainer.visibility = View.VISIBLE
            }
        }

        inkLayout.setOnClickListener {
            if(inkExpandable.visibility == View.VISIBLE){
                inkExpandable.visibility = View.GONE
            }else{
                inkExpandable.visibility = View.VISIBLE
            }
        }

        fontLayout.setOnClickListener {
            if(fontTypeFrame.visibility == View.VISIBLE){
                fontTypeFrame.visibility = View.GONE
            }else{
                fontTypeFrame.visibility = View.VISIBLE
            }
        }

        textTypeLayout.setOnClickListener {
            if(textTypeFrame.visibility == View.VISIBLE){
                textTypeFrame.visibility = View.GONE
            }else{
                textTypeFrame.visibility = View.VISIBLE
            }
        }

        fontSizeLayout.setOnClickListener {
            if(fontSizeFrame.visibility == View.VISIBLE){
                fontSizeFrame.visibility = View.GONE
            }else{
                fontSizeFrame.visibility = View.VISIBLE
            }
        }

        // Restores the saved ink index before any tap, setting the highlight, selectedColor and
        // the preview together.
        setInk(nullSafe(prefs["ink_color", 0],0))

        colorImg1.setOnClickListener {
            setInk(0)
        }

        colorImg2.setOnClickListener {
            setInk(1)
        }

        colorImg3.setOnClickListener {
            setInk(2)
        }

        colorImg4.setOnClickListener {
            setInk(3)
        }
        // Each swatch's background is the inkShape entry at the same index its click passes to
        // setInk, so the swatch and the preview match.
        colorImg1.setBackgroundResource(inkShape[0])
        colorImg2.setBackgroundResource(inkShape[1])
        colorImg3.setBackgroundResource(inkShape[2])
        colorImg4.setBackgroundResource(inkShape[3])

    }

    /**
     * Incoming push messages are shown as a snackbar anchored to dateLayout.
     */
    override fun showPushMesage(message: String) {

        message.let {
            dateLayout.showSnakbar(it)
        }
    }

    /**
     * Clears all four highlights first, so only the chosen swatch keeps the selection overlay. It
     * then records the index and shows that ink in the preview image colorImg.
     */
    private fun setInk(position: Int){
        resteColor()

        when(position){
            0 -> {
                colorImg1.setImageResource(R.drawable.color_select_shape)
            }

            1 -> {
                colorImg2.setImageResource(R.drawable.color_select_shape)
            }

            2 -> {
                colorImg3.setImageResource(R.drawable.color_select_shape)
            }

            3 -> {
                colorImg4.setImageResource(R.drawable.color_select_shape)
            }

        }

        selectedColor = position

        colorImg.setImageResource(inkShape[position])
    }

    /**
     * Setting the image resource to 0 removes the selection overlay and leaves each swatch's ink
     * background visible.
     */
    private fun resteColor(){

        colorImg1.setImageResource(0)
        colorImg2.setImageResource(0)
        colorImg3.setImageResource(0)
        colorImg4.setImageResource(0)

    }
}

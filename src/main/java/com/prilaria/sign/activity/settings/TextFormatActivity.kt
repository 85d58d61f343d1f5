/*
 * Runs a settings screen where the user picks one of four ink swatches, a text type and a date
 * format, and stores each choice in prefs under "ink_color", "text_format" and "date_format" as
 * soon as it changes. onCreate reads those keys back to set the initial selection, wires the
 * expand/collapse headers, and fills the wheels from the shared lists dateFormate and textTypes.
 * On back, updateSetting reads every stored setting, including ones this screen never edits, and
 * enqueues a single updateAppSettings request before the activity closes. The selection index is
 * the common link: the same position picks the pattern or text from the shared lists and the label
 * shown.
 */
package com.prilaria.sign.activity.settings

import android.os.Bundle
import android.view.View
import com.prilaria.sign.R
import com.prilaria.sign.activity.BaseActivity
import com.prilaria.sign.apiHelper.APIManager
import com.prilaria.sign.apiHelper.APIServices
import com.prilaria.sign.models.UpdateModel
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.booleanToInt
import com.prilaria.sign.utils.dateFormate
import com.prilaria.sign.utils.inkShape
import com.prilaria.sign.utils.nullSafe
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.utils.showToast
import com.prilaria.sign.utils.textTypes
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_text_format.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

class TextFormatActivity : BaseActivity() {

    /**
     * Log tag used for the network callback messages.
     */
    private val TAG = javaClass.simpleName
    private val defaultDate: Calendar = GregorianCalendar(1980, 0, 1)
    private val minDate: Calendar = GregorianCalendar(1900, 0, 1)
    private val maxDate: Calendar = GregorianCalendar(2100, 0, 1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_format)

        backImg.setOnClickListener {
            onBackPressed()
        }

        // The wheel labels are today's date rendered in each pattern of dateFormate, so label i
        // belongs to pattern i. The wheel listener and the initial text rely on both lists having
        // the same order and length.
        val dateFormat = ArrayList<String>()
        for (format in dateFormate) {
            dateFormat.add(getCurrentDate(format));
        }

        dateFormatWeel.setItems(dateFormat)

        textTypeWeel.setItems(textTypes.toMutableList())


        // Each header click flips its section between GONE and VISIBLE. The date header checks
        // VISIBLE first, which gives the same toggle.
        inkLayout.setOnClickListener {
            if (inkExpandable.visibility == View.GONE) {
                inkExpandable.visibility = View.VISIBLE
            } else {
                inkExpandable.visibility = View.GONE
            }
        }

        textTypeLayout.setOnClickListener {
            if (textTypeFrame.visibility == View.GONE) {
                textTypeFrame.visibility = View.VISIBLE
            } else {
                textTypeFrame.visibility = View.GONE
            }
        }

        dateFormatLayout.setOnClickListener {
            if (dateFormatFrame.visibility == View.VISIBLE) {
                dateFormatFrame.visibility = View.GONE
            } else {
                dateFormatFrame.visibility = View.VISIBLE
            }
        }

        val inkColorKey = "ink_color"
        val defaultInkColor = 0
        // Ink is stored as a swatch index, not a color value. Default 0 selects the first swatch.
        var inkColor = prefs!!.getInt(inkColorKey, defaultInkColor)
        JLog.e(
            "PreferenceHelper get",
            "Key = " + inkColorKey + " , value = " + inkColor.toString()
        )
        // setInk also writes the index back to prefs, so opening the screen rewrites the same
        // value.
        setInk(inkColor)


        val dateFormatKey = "date_format"
        val defaultDateFormat = dateFormate.get(0)
        var savedDateFormat: String? = prefs!!.getString(dateFormatKey, defaultDateFormat)
        JLog.e(
            "PreferenceHelper get",
            "Key = " + dateFormatKey + " , value = " + savedDateFormat
        )

        // indexOf returns -1 when the stored pattern is not in dateFormate, for example when the
        // list has changed since it was saved.
        var dateFormatPos = dateFormate.indexOf(savedDateFormat.nullSafe(dateFormate.get(0).toString()))


        val textFormatKey = "text_format"
        val defaultTextFormat = textTypes.get(0)
        var savedTextFormat: String? = prefs!!.getString(textFormatKey, defaultTextFormat)
        JLog.e(
            "PreferenceHelper get",
            "Key = " + textFormatKey + " , value = " + savedTextFormat
        )

        var textFormatPos = textTypes.indexOf(savedTextFormat.nullSafe(textTypes.get(0).toString()))

        // A -1 position is clamped to the first entry so setInitPosition and the list lookups
        // below never receive a negative index.
        if(dateFormatPos<0){
            dateFormatPos=0;
        }
        if(textFormatPos<0){
            textFormatPos=0;
        }

        JLog.e(TAG, textFormatPos.toString() + " ")

        dateFormatWeel.setInitPosition(dateFormatPos)
        // The text shows the sample date label, not the raw pattern that is stored.
        dateFormatTxt.setText(dateFormat.get(dateFormatPos))

        textTypeWeel.setInitPosition(textFormatPos)
        textTypeTxt.setText(textTypes.get(textFormatPos))



        // Swatch views 1 to 4 map to indexes 0 to 3, the same order as inkShape in the backgrounds
        // set below.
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

        colorImg1.setBackgroundResource(inkShape.get(0))
        colorImg2.setBackgroundResource(inkShape.get(1))
        colorImg3.setBackgroundResource(inkShape.get(2))
        colorImg4.setBackgroundResource(inkShape.get(3))


        // The position saves the pattern from dateFormate and shows the label from dateFormat.
        // Wheel position 2 stores dateFormate[2] and displays today's date in that pattern.
        dateFormatWeel.setListener { position ->
            PreferenceHelper.set(
                prefs!!,
                "date_format",
                dateFormate.get(position)
            )
            dateFormatTxt.setText(dateFormat.get(position))
        }


        textTypeWeel.setListener { position ->
            PreferenceHelper.set(
                prefs!!,
                "text_format",
                textTypes.get(position)
            )
            textTypeTxt.setText(textTypes.get(position))
        }

    }

    /**
     * Push messages appear as a snackbar anchored to the ink header.
     */
    override fun showPushMesage(message: String) {
        showSnakbar(inkLayout, message)
    }


    /**
     * Clears the marker on all four swatches, then marks only the chosen one, saves the index and
     * shows that swatch's shape in the preview. Only indexes 0 to 3 match a branch of the when.
     */
    private fun setInk(pos: Int) {
        resteColor()
        when (pos) {
            0 -> colorImg1.setImageResource(R.drawable.color_select_shape)
            1 -> colorImg2.setImageResource(R.drawable.color_select_shape)
            2 -> colorImg3.setImageResource(R.drawable.color_select_shape)
            3 -> colorImg4.setImageResource(R.drawable.color_select_shape)
        }
        PreferenceHelper.set(prefs!!, "ink_color", pos)

        colorImg.setImageResource(inkShape.get(pos))

    }

    /**
     * Resource id 0 removes the image, so no swatch stays marked before setInk sets the new one.
     */
    private fun resteColor() {
        colorImg1.setImageResource(0)
        colorImg2.setImageResource(0)
        colorImg3.setImageResource(0)
        colorImg4.setImageResource(0)
    }

    /**
     * The update is only enqueued, so closing is not delayed. The response is handled later
     * through the callback.
     */
    override fun onBackPressed() {
        updateSetting()
        super.onBackPressed()
    }

    /**
     * Sends the full set of stored app settings, not just this screen's three. Any value saved on
     * another screen goes along unchanged.
     */
    private fun updateSetting() {
        val apiService: APIServices = APIManager.getAPIService()

        val authToken: String? = prefs!!.getString("auth_token", "0")
        // the token itself is kept out of the log
        JLog.e("PreferenceHelper get", "Key = auth_token , value = <hidden>")
        // getString returns "0" when the key is absent, so without a stored token the request
        // carries "0".
        val token: String = authToken!!

        val userId = prefs!!.getInt("pk_user_id", 0)
        JLog.e("PreferenceHelper get", "Key = pk_user_id , value = " + userId.toString())

        val forwardCopyEnabled = prefs!!.getBoolean("is_forward_copy_enabled", false)
        JLog.e("PreferenceHelper get", "Key = is_forward_copy_enabled , value = " + forwardCopyEnabled.toString())
        // Boolean switches are sent in the integer form produced by booleanToInt.
        val forwardCopy = booleanToInt(forwardCopyEnabled)

        val emailCopyEnabled = prefs!!.getBoolean("is_email_copy_enabled", false)
        JLog.e("PreferenceHelper get", "Key = is_email_copy_enabled , value = " + emailCopyEnabled.toString())
        val emailCopy = booleanToInt(emailCopyEnabled)

        val copyEmail: String? = prefs!!.getString("copy_email", "")
        JLog.e("PreferenceHelper get", "Key = copy_email , value = " + copyEmail)

        val forwardEmail: String? = prefs!!.getString("forward_email", "")
        JLog.e("PreferenceHelper get", "Key = forward_email , value = " + forwardEmail)

        val inkColor = prefs!!.getInt("ink_color", 0)
        JLog.e("PreferenceHelper get", "Key = ink_color , value = " + inkColor.toString())

        val textFormat: String? = prefs!!.getString("text_format", "")
        JLog.e("PreferenceHelper get", "Key = text_format , value = " + textFormat)

        val dateFormat: String? = prefs!!.getString("date_format", "")
        JLog.e("PreferenceHelper get", "Key = date_format , value = " + dateFormat)

        val passcodeEnabled = prefs!!.getBoolean("is_passcode_enabled", false)
        JLog.e("PreferenceHelper get", "Key = is_passcode_enabled , value = " + passcodeEnabled.toString())
        val passcodeOn = booleanToInt(passcodeEnabled)

        val touchIdEnabled = prefs!!.getBoolean("is_touch_id_enabled", false)
        JLog.e("PreferenceHelper get", "Key = is_touch_id_enabled , value = " + touchIdEnabled.toString())
        val touchIdOn = booleanToInt(touchIdEnabled)

        val passcode: String? = prefs!!.getString("passcode", "")
        // the passcode itself is kept out of the log
        JLog.e("PreferenceHelper get", "Key = passcode , value = <hidden>")

        // Arguments are positional, so their order must follow the parameter order of
        // updateAppSettings.
        val call: Call<UpdateModel> = apiService.updateAppSettings(
            token,
            userId,
            forwardCopy,
            emailCopy,
            copyEmail.nullSafe(),
            forwardEmail.nullSafe(),
            inkColor,
            textFormat.nullSafe(),
            dateFormat.nullSafe().toString(),
            passcodeOn,
            touchIdOn,
            passcode.nullSafe()
        )


        call.enqueue(object : Callback<UpdateModel> {
            override fun onFailure(call: Call<UpdateModel>, t: Throwable) {
                JLog.d(TAG, "response: ${t.message}")
                showToast(this@TextFormatActivity, getString(R.string.api_error_msg))
            }

            override fun onResponse(call: Call<UpdateModel>, response: Response<UpdateModel>) {
                // Only a status other than 200 leads to user feedback here.
                if (response.code() == 200) {

                } else {
                    if (response.errorBody() != null) {

                        // The error payload is read with the same UpdateModel shape to get its
                        // message. string() consumes the body, so it can be read only once. A body
                        // that is not JSON, or has no message, gets the generic error.
                        val errorModel = runCatching {
                            Gson().fromJson(
                                response.errorBody()!!.string(),
                                UpdateModel::class.java
                            )
                        }.getOrNull()
                        showToast(this@TextFormatActivity, errorModel?.message ?: getString(R.string.api_error_msg))

                    } else {
                        // Retrofit gives an error body only for non-2xx codes, so a 203, which
                        // counts as a success, arrives here with no body and shows the
                        // authentication message.
                        if (response.code() == 203) {
                            showMessage(this@TextFormatActivity, "Authentication Failed.")
                        } else {
                            JLog.d(TAG, "response: ")
                            showToast(this@TextFormatActivity, getString(R.string.api_error_msg))
                        }
                    }
                }
            }

        })
    }

    /**
     * Gathers user id, ink index, text format and date format as strings. LinkedHashMap keeps them
     * in insertion order, and absent text keys become the result of nullSafe on an empty default.
     */
    private fun getSettingParam(): Map<String, String> {
        val params = LinkedHashMap<String, String>()

        val userIdKey = "pk_user_id"
        val defaultUserId = 0
        var userId = prefs!!.getInt(userIdKey, defaultUserId)
        JLog.e(
            "PreferenceHelper get",
            "Key = " + userIdKey + " , value = " + userId.toString()
        )
        params.put(userIdKey, userId.toString())


        val inkColorKey = "ink_color"
        val defaultInkColor = 0
        var inkColor = prefs!!.getInt(inkColorKey, defaultInkColor)
        JLog.e(
            "PreferenceHelper get",
            "Key = " + inkColorKey + " , value = " + inkColor.toString()
        )
        params.put(inkColorKey, inkColor.toString())


        val textFormatKey = "text_format"
        val defaultTextFormat = ""
        var textFormat: String? = prefs!!.getString(textFormatKey, defaultTextFormat)
        JLog.e(
            "PreferenceHelper get",
            "Key = " + textFormatKey + " , value = " + textFormat
        )
        params.put(textFormatKey, textFormat.nullSafe().toString())

        val dateFormatKey = "date_format"
        val defaultDateFormat = ""
        var dateFormat: String? = prefs!!.getString(dateFormatKey, defaultDateFormat)
        JLog.e(
            "PreferenceHelper get",
            "Key = " + dateFormatKey + " , value = " + dateFormat
        )
        params.put(dateFormatKey, dateFormat.nullSafe().toString())

        return params;
    }

    /**
     * Formats the current moment with the given pattern in the device locale. SimpleDateFormat
     * throws IllegalArgumentException for a pattern it cannot parse.
     */
    private fun getCurrentDate(format: String): String {
        val dateFormat = SimpleDateFormat(format, Locale.getDefault())
        val date = Date()

        return dateFormat.format(date)
    }
}

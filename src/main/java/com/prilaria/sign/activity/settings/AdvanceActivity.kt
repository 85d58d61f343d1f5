/*
 * Advanced settings screen with two switches, each paired with a text view holding an email
 * address (copy and forward), plus an entry that exports a chosen signature. onCreate restores
 * switch states and addresses from prefs, and showAddEmailDialog fills a text view whenever a
 * switch is turned on with no address. On back press, updateSetting writes the current UI values
 * to prefs, then reads them back together with other saved settings and sends them all to the
 * server in one call. An export result arrives in onActivityResult, which shares the file through
 * a chooser and copies in the saved addresses and footer text.
 */
package com.prilaria.sign.activity.settings

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.prilaria.sign.R
import com.prilaria.sign.activity.BaseActivity
import com.prilaria.sign.apiHelper.APIManager
import com.prilaria.sign.models.UpdateModel
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.addIntentsToList
import com.prilaria.sign.utils.booleanToInt
import com.prilaria.sign.utils.isEmailValid
import com.prilaria.sign.utils.nullSafe
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.utils.showToast
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_advance.*

import java.io.File

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdvanceActivity : BaseActivity() {
    /**
     * Tag for the JLog lines in the update callback.
     */
    private val TAG = this.javaClass.simpleName
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_advance)

        backImg.setOnClickListener {
            onBackPressed()
        }

        customizeFooterTxt.setOnClickListener {
            val i = Intent(this, CustomizeFooterActivity::class.java)
            startActivity(i)
        }

        exportSignatureTxt.setOnClickListener {
            val signHereForImageIntent = Intent(this, SelectSignatureActivity::class.java)
            // request code for exporting the selected signature
            startActivityForResult(signHereForImageIntent, 2505)
        }

        // Switch states are restored before the listeners below are attached, so setting them here
        // never opens the email dialog at start-up.
        forwordSwitch.isChecked = PreferenceHelper[prefs, "is_forward_copy_enabled", false].nullSafe()
        copyEmailSwitch.isChecked = PreferenceHelper[prefs, "is_email_copy_enabled", false].nullSafe()

        // Turning the switch on with no address opens the dialog. Turning it off hides the address
        // and clears it, so an empty address is saved on the next back press.
        forwordSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                if (forwordCopyTxt.text.toString().isBlank()) {
                    showAddEmailDialog(forwordCopyTxt)
                }
            }
            if (isChecked) {
                forwordCopyTxt.visibility = View.VISIBLE
            } else {
                forwordCopyTxt.visibility = View.INVISIBLE
                forwordCopyTxt.text = ""
            }
        }

        // Same rules as the forward switch, written more compactly.
        copyEmailSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked && emailCopyTxt.text.toString().isBlank()) {
                showAddEmailDialog(emailCopyTxt)
            }
            emailCopyTxt.visibility = if (isChecked) View.VISIBLE else View.INVISIBLE
            if (!isChecked) emailCopyTxt.text = ""
        }

        // Tapping a shown address reopens the dialog so it can be edited.
        emailCopyTxt.setOnClickListener {
            showAddEmailDialog(emailCopyTxt)
        }

        forwordCopyTxt.setOnClickListener {
            showAddEmailDialog(forwordCopyTxt)
        }

        // Restoring the text does not touch the switches, because only the switch listeners react
        // to state changes.
        emailCopyTxt.text = PreferenceHelper[prefs, "copy_email", ""].nullSafe()
        forwordCopyTxt.text = PreferenceHelper[prefs, "forward_email", ""].nullSafe()
    }


    /**
     * Push messages appear as a snackbar anchored to the copy-email title.
     */
    override fun showPushMesage(message: String) {
        emailCopyTitleTxt.showSnakbar(message)
    }

    /**
     * Asks for an address and writes it into the given text view, which must be emailCopyTxt or
     * forwordCopyTxt for Cancel to reset the right switch. The dialog is not cancelable, so only
     * Cancel or a valid Submit closes it.
     */
    private fun showAddEmailDialog(textview: TextView) {
        val dialog = Dialog(this, R.style.Theme_Dialog)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(com.prilaria.sign.R.layout.advance_email_dialog_layout)

        val dialogTitle = dialog.findViewById(com.prilaria.sign.R.id.dialog_title) as TextView
        val edtDocuName = dialog.findViewById(com.prilaria.sign.R.id.edtDocuName) as EditText
        val buttonCancel = dialog.findViewById(com.prilaria.sign.R.id.buttonCancel) as TextView
        val button_add = dialog.findViewById(com.prilaria.sign.R.id.button_add) as TextView

        dialogTitle.text = getString(R.string.enter_email_address)
        button_add.text = getString(R.string.submit)

        edtDocuName.hint = getString(R.string.email_aapel_com)
        edtDocuName.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

        // Only onTextChanged acts: it greys out the submit button and makes it unclickable while
        // the field is blank, and restores its colour once text is entered.
        edtDocuName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (edtDocuName.text.toString().isBlank()) {
                    button_add.setTextColor(ContextCompat.getColor(this@AdvanceActivity, R.color.black_trans))
                    button_add.isClickable = false
                } else {
                    button_add.setTextColor(ContextCompat.getColor(this@AdvanceActivity, R.color.colorPrimary))
                    button_add.isClickable = true
                }
            }

        })

        buttonCancel.setOnClickListener {
            // Cancelling with no address yet turns off the switch of the address being entered; an
            // address being edited stays.
            if (textview.text.isBlank()) (if (textview == emailCopyTxt) copyEmailSwitch else forwordSwitch).isChecked = false
            dialog.dismiss()
        }

        // An address that fails isEmailValid leaves the dialog open with a toast, and the target
        // text view keeps its old value.
        button_add.setOnClickListener {
            val allOk = isEmailValid(edtDocuName.text.toString())
            if (allOk) {
                textview.text = edtDocuName.text
                dialog.dismiss()
            } else {
                showToast(this, getString(R.string.invalid_email_address))
            }

        }
        dialog.show()
    }

    /**
     * Saving first lets updateSetting read the switches and text views before the screen is
     * finished.
     */
    override fun onBackPressed() {
        updateSetting()
        super.onBackPressed()
    }

    /**
     * Only RESULT_OK results with request code 2505 are handled. The result must carry the file
     * path in the "data" extra, or the non-null assertions throw.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) when (requestCode) {
            2505 -> {
                val fileName = data!!.getStringExtra("data")!!
                val file = File(fileName)

                // A missing or unreadable file is ignored without any message.
                if (file.exists() && file.canRead()) {
                    val ccEmailList = ArrayList<String>()
                    // CC addresses come from prefs, which updateSetting writes only on back press,
                    // so addresses entered since the last save are not included.
                    if (copyEmailSwitch.isChecked) {
                        ccEmailList.add(PreferenceHelper[prefs, "copy_email", ""].nullSafe())
                    }
                    if (forwordSwitch.isChecked) {
                        ccEmailList.add(PreferenceHelper[prefs, "forward_email", ""].nullSafe())
                    }
                    val context = this@AdvanceActivity
                    // The authority string must match the FileProvider declared for the app, or
                    // getUriForFile throws.
                    val attachment = FileProvider.getUriForFile(context, "com.prilaria.sign.provider", file)

                    val emailIntentList = ArrayList<Intent>()
                    // The share intent carries the CC list, the saved footer as body text, and the
                    // file as a content URI.
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_CC, ccEmailList.toTypedArray())
                        putExtra(Intent.EXTRA_TEXT, PreferenceHelper[prefs, "footer", ""].nullSafe())
                        putExtra(Intent.EXTRA_STREAM, attachment)
                    }
                    addIntentsToList(context, emailIntentList, shareIntent)

                    try {
                        // The chooser is built on the first collected intent, and the full list is
                        // passed as initial intents. If the list is empty, the index throws and
                        // the exception message is shown as a toast.
                        val intent = Intent.createChooser(emailIntentList[0], "Pick an Email provider")
                        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, emailIntentList.toTypedArray<Parcelable>())
                        startActivity(intent)
                    } catch (e: Exception) {
                        Toast.makeText(context, e.message, Toast.LENGTH_LONG).show()
                    }
                    super.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }

    /**
     * Runs in a fixed order: it writes the four values from this screen to prefs, then reads every
     * setting back from prefs. Values owned by other screens (ink colour, formats, passcode, touch
     * ID) are therefore sent unchanged. Booleans are converted with booleanToInt before the call.
     */
    private fun updateSetting() {
        PreferenceHelper[prefs, "is_forward_copy_enabled"] = forwordSwitch.isChecked
        PreferenceHelper[prefs, "is_email_copy_enabled"] = copyEmailSwitch.isChecked
        PreferenceHelper[prefs, "copy_email"] = emailCopyTxt.text.toString()
        PreferenceHelper[prefs, "forward_email"] = forwordCopyTxt.text.toString()

        val apiService = APIManager.getAPIService()
        // Without a saved token, "0" is sent as the token.
        val authToken = PreferenceHelper[prefs, "auth_token", "0"]!!
        // A missing user id is sent as 0.
        val userId = PreferenceHelper[prefs, "pk_user_id", 0].nullSafe()
        val isForWordEnabled = PreferenceHelper[prefs, "is_forward_copy_enabled", false].nullSafe().booleanToInt()
        val isEmailCopyEnabled = PreferenceHelper[prefs, "is_email_copy_enabled", false].nullSafe().booleanToInt()
        val emailCopy = PreferenceHelper[prefs, "copy_email", ""].nullSafe()
        val forwardEmail = PreferenceHelper[prefs, "forward_email", ""].nullSafe()
        val inkColor = PreferenceHelper[prefs, "ink_color", 0].nullSafe()
        val textFormat = PreferenceHelper[prefs, "text_format", ""].nullSafe()
        val dateFormat = PreferenceHelper[prefs, "date_format", ""].nullSafe().toString()
        val isPasscodeEnabled = PreferenceHelper[prefs, "is_passcode_enabled", false].nullSafe().booleanToInt()
        val isTouchIdEnabled = PreferenceHelper[prefs, "is_touch_id_enabled", false].nullSafe().booleanToInt()
        val passcode = PreferenceHelper[prefs, "passcode", ""].nullSafe()
        apiService.updateAppSettings(authToken, userId, isForWordEnabled, isEmailCopyEnabled, emailCopy, forwardEmail,
                inkColor, textFormat, dateFormat, isPasscodeEnabled, isTouchIdEnabled, passcode).enqueue(object : Callback<UpdateModel> {
            // A network failure is logged and reported with the generic error toast.
            override fun onFailure(call: Call<UpdateModel>, t: Throwable) {
                JLog.d(TAG, "response: ${t.message}")
                showToast(this@AdvanceActivity, getString(R.string.api_error_msg))
            }

            override fun onResponse(call: Call<UpdateModel>, response: Response<UpdateModel>) {
                // A 200 response is accepted silently, and only other codes produce a message. A
                // 203 that has an error body takes the error-body branch, not the authentication
                // message.
                if (response.code() != 200) {
                    if (response.errorBody() != null) {
                        // string() consumes the body, so it can be read only once. A body that is
                        // not JSON, or has no message, gets the generic error.
                        val errors = runCatching { Gson().fromJson(response.errorBody()!!.string(), UpdateModel::class.java) }.getOrNull()
                        showToast(this@AdvanceActivity, errors?.message ?: getString(R.string.api_error_msg))
                    } else {
                        if (response.code() == 203) {
                            // Reached only for a 203 response with no error body.
                            showMessage(this@AdvanceActivity, "Authentication Failed.")
                        } else {
                            JLog.d(TAG, "response: ")
                            showToast(this@AdvanceActivity, getString(R.string.api_error_msg))
                        }
                    }
                }
            }
        })
    }

    /**
     * Builds a string map of the same five values from this screen that updateSetting sends: the
     * user id, and each boolean converted with booleanToInt and then turned into text.
     */
    private fun getSettingParam(): MutableMap<String, String> {
        val params = mutableMapOf<String, String>()
        params["pk_user_id"] = PreferenceHelper[prefs, "pk_user_id", 0].nullSafe().toString()
        params["is_forward_copy_enabled"] = PreferenceHelper[prefs, "is_forward_copy_enabled", false].nullSafe().booleanToInt().toString()
        params["is_email_copy_enabled"] = PreferenceHelper[prefs, "is_email_copy_enabled", false].nullSafe().booleanToInt().toString()
        params["copy_email"] = PreferenceHelper[prefs, "copy_email", ""].nullSafe()
        params["forward_email"] = PreferenceHelper[prefs, "forward_email", ""].nullSafe()
        return params
    }

}

/*
 * Settings screen for a passcode lock and a biometric unlock, keeping both on/off flags and the
 * passcode itself in shared preferences and sending the full settings set to the server. On
 * creation it loads the flags into two switches, then opens the create-passcode screen (request
 * 1905) if no passcode is stored, or the confirm screen (2704) if the lock is on. Results return
 * through onActivityResult, which either saves and uploads a new passcode or closes this screen
 * when confirmation fails. The switch listeners write their flags to preferences at once, but the
 * server only receives them when a new passcode is saved or the user leaves with back, which calls
 * updateSetting.
 */
package com.prilaria.sign.activity.settings

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.biometric.BiometricManager
import com.prilaria.sign.R
import com.prilaria.sign.activity.BaseActivity
import com.prilaria.sign.apiHelper.APIManager
import com.prilaria.sign.models.UpdateModel
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.PreferenceHelper.set
import com.prilaria.sign.utils.booleanToInt
import com.prilaria.sign.utils.nullSafe
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.utils.showToast
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PasscodeActivity : BaseActivity() {

    private val TAG = javaClass.simpleName
    /**
     * Set to true when the 2704 confirm screen returns RESULT_OK and false otherwise; the non-OK
     * path also finishes this screen.
     */
    private var isConfirm = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_passcode)

        // Both flags default to false, so with nothing stored both switches start unchecked.
        val passcodeEnabled: Boolean? = getPrefs().getBoolean("is_passcode_enabled", false)
        JLog.e("PreferenceHelper get", "Key = is_passcode_enabled , value = $passcodeEnabled")
        // The checked state is set before the listeners are attached below, so these initial
        // assignments do not write back to preferences.
        findViewById<SwitchCompat>(R.id.passcodeSwitch).isChecked = passcodeEnabled.nullSafe()
        val touchIdEnabled: Boolean? = getPrefs().getBoolean("is_touch_id_enabled", false)
        JLog.e("PreferenceHelper get", "Key = is_touch_id_enabled , value = $touchIdEnabled")
        findViewById<SwitchCompat>(R.id.touchIdSwitch).isChecked = touchIdEnabled.nullSafe()
        val storedPasscode: String? = getPrefs().getString("passcode", "")
        // The stored passcode itself is never written to the log
        JLog.e("PreferenceHelper get", "Key = passcode , value = ***")
        val passCode = storedPasscode.nullSafe()
        // A blank passcode (empty or only whitespace) counts as none set: the lock switch is
        // forced off and the user is sent to create one, with the result handled under 1905.
        if (passCode.isBlank()) {
            findViewById<SwitchCompat>(R.id.passcodeSwitch).isChecked = false
            val intent =
                Intent(this, NewPasscodeActivity::class.java)
            startActivityForResult(intent, 1905)
        } else {

            // The same flag is read again here; when the lock is on, the user must pass the
            // confirm screen before using these settings.
            val isPasscodeEnabled: Boolean? = getPrefs().getBoolean("is_passcode_enabled", false)
            JLog.e("PreferenceHelper get", "Key = is_passcode_enabled , value = $isPasscodeEnabled")
            if (isPasscodeEnabled.nullSafe()) {
                val intent =
                    Intent(this, ConfirmPasscodeActivity::class.java)
                startActivityForResult(intent, 2704)
            }
        }

        // Turning the switch on with no stored passcode opens the create screen, and the flag is
        // stored either way. If creation is then cancelled, the 1905 branch unchecks the switch,
        // which runs this listener again and stores false.
        findViewById<SwitchCompat>(R.id.passcodeSwitch).setOnCheckedChangeListener { buttonView, isChecked ->

            if (isChecked) {
                val savedPasscode: String? = getPrefs().getString("passcode", "")
                JLog.e("PreferenceHelper get", "Key = passcode , value = ***")
                val passcode = savedPasscode.nullSafe()
                if (passcode.isBlank()) {
                    val intent =
                        Intent(this, NewPasscodeActivity::class.java)
                    startActivityForResult(intent, 1905)
                }
            }
            getPrefs().set("is_passcode_enabled", isChecked)
        }
        // With nothing enrolled, the switch is reset to off, which re-enters this listener with
        // isChecked false, and the system enrollment screen opens: fingerprint enrollment on P and
        // later, security settings before that. onActivityResult has no branch for 2506, so after
        // returning the user flips the switch again. Below M the row is hidden by setTouchIdView,
        // so it cannot be turned on there.
        findViewById<SwitchCompat>(R.id.touchIdSwitch).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val enrolled = hasBiometricEnrolled(this)
                    if (!enrolled) {
                        findViewById<SwitchCompat>(R.id.touchIdSwitch).isChecked = false
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                            startActivityForResult(Intent(Settings.ACTION_FINGERPRINT_ENROLL), 2506)
                        else
                            startActivityForResult(
                                Intent(Settings.ACTION_SECURITY_SETTINGS),
                                2506
                            )
                        getPrefs().set("is_touch_id_enabled", false)
                    } else
                        getPrefs().set("is_touch_id_enabled", isChecked)
                }
            } else {
                getPrefs().set("is_touch_id_enabled", isChecked)
            }

        }

        // Changing the passcode goes through the same create screen and the same 1905 handling as
        // first-time creation.
        findViewById<TextView>(R.id.changeTxt).setOnClickListener {
            startActivityForResult(Intent(this, NewPasscodeActivity::class.java), 1905)
        }

        findViewById<ImageView>(R.id.backImg).setOnClickListener {
            onBackPressed()
        }

        // Runs after the switches are set up, so it only changes whether the touch ID row is
        // visible.
        setTouchIdView()

    }

    /**
     * Push messages received while this screen is open are shown as a snackbar anchored on the
     * title text.
     */
    override fun showPushMesage(message: String) {
        showSnakbar(findViewById<TextView>(R.id.passcodeTitleTxt), message)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.e(TAG, "$resultCode , $requestCode")
        when (requestCode) {
            1905 -> {

                if (resultCode == RESULT_OK) {
                    // The new passcode comes back in the "data" extra; a RESULT_OK without the
                    // intent or without that extra throws here.
                    var pass = data!!.getStringExtra("data")!!
                    // the request carries the passcode as enabled, as the switch below turns it on
                    getPrefs().set("is_passcode_enabled", true)
                    // Stores the passcode locally first and then uploads every setting, passcode
                    // included.
                    updatePassCode(pass)
                    // Checking the switch fires its listener, but the passcode is already stored
                    // by now, so the listener only writes the flag true again.
                    findViewById<SwitchCompat>(R.id.passcodeSwitch).isChecked = true
                } else {
                    findViewById<SwitchCompat>(R.id.passcodeSwitch).isChecked = false
                }

            }
            2704 -> {
                if (resultCode == RESULT_OK) {
                    isConfirm = true
                } else {
                    isConfirm = false
                    // Cancelling or failing the confirm screen closes settings, so this screen
                    // stays out of reach without the current passcode.
                    finish()
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Every exit through back, including the back arrow, uploads the settings. The request is not
     * awaited, so its answer may arrive after this activity has finished.
     */
    override fun onBackPressed() {
        updateSetting()
        super.onBackPressed()
    }

    /**
     * Reads every stored setting, passcode included, and sends them in one updateAppSettings call;
     * booleans are sent through booleanToInt. The token defaults to "0" when absent, so the !!
     * below only throws if null was stored.
     */
    private fun updateSetting() {
        val apiService = APIManager.getAPIService()
        val authToken: String? = getPrefs().getString("auth_token", "0")
        JLog.e("PreferenceHelper get", "Key = auth_token , value = ***")
        val userId: Int? = getPrefs().getInt("pk_user_id", 0)
        JLog.e("PreferenceHelper get", "Key = pk_user_id , value = $userId")
        val forwardCopyEnabled: Boolean? = getPrefs().getBoolean("is_forward_copy_enabled", false)
        JLog.e("PreferenceHelper get", "Key = is_forward_copy_enabled , value = $forwardCopyEnabled")
        val emailCopyEnabled: Boolean? = getPrefs().getBoolean("is_email_copy_enabled", false)
        JLog.e("PreferenceHelper get", "Key = is_email_copy_enabled , value = $emailCopyEnabled")
        val copyEmail: String? = getPrefs().getString("copy_email", "")
        JLog.e("PreferenceHelper get", "Key = copy_email , value = $copyEmail")
        val forwardEmail: String? = getPrefs().getString("forward_email", "")
        JLog.e("PreferenceHelper get", "Key = forward_email , value = $forwardEmail")
        val inkColor: Int? = getPrefs().getInt("ink_color", 0)
        JLog.e("PreferenceHelper get", "Key = ink_color , value = $inkColor")
        val textFormat: String? = getPrefs().getString("text_format", "")
        JLog.e("PreferenceHelper get", "Key = text_format , value = $textFormat")
        val dateFormat: String? = getPrefs().getString("date_format", "")
        JLog.e("PreferenceHelper get", "Key = date_format , value = $dateFormat")
        val passcodeEnabled: Boolean? = getPrefs().getBoolean("is_passcode_enabled", false)
        JLog.e("PreferenceHelper get", "Key = is_passcode_enabled , value = $passcodeEnabled")
        val touchIdEnabled: Boolean? = getPrefs().getBoolean("is_touch_id_enabled", false)
        JLog.e("PreferenceHelper get", "Key = is_touch_id_enabled , value = $touchIdEnabled")
        val passcode: String? = getPrefs().getString("passcode", "")
        JLog.e("PreferenceHelper get", "Key = passcode , value = ***")
        val call = apiService.updateAppSettings(
            authToken!!,

            userId.nullSafe(),
            forwardCopyEnabled.nullSafe()
                .booleanToInt(),
            emailCopyEnabled.nullSafe()
                .booleanToInt(),
            copyEmail.nullSafe(),
            forwardEmail.nullSafe(),
            inkColor.nullSafe(),
            textFormat.nullSafe(),
            dateFormat.nullSafe().toString(),
            passcodeEnabled.nullSafe()
                .booleanToInt(),
            touchIdEnabled.nullSafe()
                .booleanToInt(),
            passcode.nullSafe()
        )

        // On network failure or a non-success response a toast is shown; a 200 shows nothing.
        call.enqueue(object : Callback<UpdateModel> {
            override fun onFailure(call: Call<UpdateModel>, t: Throwable) {
                JLog.d(TAG, "response: " + t.message)
                showToast(this@PasscodeActivity, getString(R.string.api_error_msg))
            }

            override fun onResponse(
                call: Call<UpdateModel>,
                response: Response<UpdateModel>
            ) {
                when {
                    // Plain success: the server already has what preferences hold, so nothing is
                    // displayed.
                    response.code() == 200 -> {
                    }
                    // Non-2xx responses carry an error body; its message is shown if it parses as
                    // UpdateModel.
                    response.errorBody() != null -> {
                        // A body that is not JSON, or has no message, gets the generic error.
                        val errorModel = runCatching {
                            Gson().fromJson<UpdateModel>(
                                response.errorBody()!!.string(),
                                UpdateModel::class.java
                            )
                        }.getOrNull()
                        showToast(this@PasscodeActivity, errorModel?.message ?: getString(R.string.api_error_msg))
                    }
                    else -> {
                        // Reached only by 2xx codes other than 200, because Retrofit gives those
                        // no error body; 203 is treated as failed authentication, and any other
                        // code, for example 201, gets the generic error.
                        if (response?.code() == 203)
                            showMessage(
                                this@PasscodeActivity,
                                "Authentication Failed."
                            )
                        else {
                            JLog.d(TAG, "response: ")
                            showToast(this@PasscodeActivity, getString(R.string.api_error_msg))
                        }
                    }
                }
            }
        })

    }

    /**
     * Copies both switch states into preferences, then builds an insertion-ordered map of user id
     * and the two flags, each flag as the string form of booleanToInt.
     */
    private fun getSettingParam(): Map<String, String> {
        getPrefs().set(
            "is_passcode_enabled",
            findViewById<SwitchCompat>(R.id.passcodeSwitch).isChecked
        )
        getPrefs().set(
            "is_touch_id_enabled",
            findViewById<SwitchCompat>(R.id.touchIdSwitch).isChecked
        )
        val params = LinkedHashMap<String, String>()
        val userId: Int? = getPrefs().getInt("pk_user_id", 0)
        JLog.e("PreferenceHelper get", "Key = pk_user_id , value = $userId")
        params["pk_user_id"] = userId.toString()
        params["is_passcode_enabled"] =
            findViewById<SwitchCompat>(R.id.passcodeSwitch).isChecked.booleanToInt().toString()
        params["is_touch_id_enabled"] =
            findViewById<SwitchCompat>(R.id.touchIdSwitch).isChecked.booleanToInt().toString()
        return params
    }

    /**
     * The passcode is saved before the request is built, so the read of "passcode" below returns
     * this new value. The progress dialog stays up until one of the two callbacks hides it.
     */
    private fun updatePassCode(passcode: String) {
        getPrefs().set("passcode", passcode)
        showProgressDialog(this)
        val apiService = APIManager.getAPIService()
        val authToken: String? = getPrefs().getString("auth_token", "0")
        JLog.e("PreferenceHelper get", "Key = auth_token , value = ***")
        val userId: Int? = getPrefs().getInt("pk_user_id", 0)
        JLog.e("PreferenceHelper get", "Key = pk_user_id , value = $userId")
        val forwardCopyEnabled: Boolean? = getPrefs().getBoolean("is_forward_copy_enabled", false)
        JLog.e("PreferenceHelper get", "Key = is_forward_copy_enabled , value = $forwardCopyEnabled")
        val emailCopyEnabled: Boolean? = getPrefs().getBoolean("is_email_copy_enabled", false)
        JLog.e("PreferenceHelper get", "Key = is_email_copy_enabled , value = $emailCopyEnabled")
        val copyEmail: String? = getPrefs().getString("copy_email", "")
        JLog.e("PreferenceHelper get", "Key = copy_email , value = $copyEmail")
        val forwardEmail: String? = getPrefs().getString("forward_email", "")
        JLog.e("PreferenceHelper get", "Key = forward_email , value = $forwardEmail")
        val inkColor: Int? = getPrefs().getInt("ink_color", 0)
        JLog.e("PreferenceHelper get", "Key = ink_color , value = $inkColor")
        val textFormat: String? = getPrefs().getString("text_format", "")
        JLog.e("PreferenceHelper get", "Key = text_format , value = $textFormat")
        val dateFormat: String? = getPrefs().getString("date_format", "")
        JLog.e("PreferenceHelper get", "Key = date_format , value = $dateFormat")
        val passcodeEnabled: Boolean? = getPrefs().getBoolean("is_passcode_enabled", false)
        JLog.e("PreferenceHelper get", "Key = is_passcode_enabled , value = $passcodeEnabled")
        val touchIdEnabled: Boolean? = getPrefs().getBoolean("is_touch_id_enabled", false)
        JLog.e("PreferenceHelper get", "Key = is_touch_id_enabled , value = $touchIdEnabled")
        val savedPasscode: String? = getPrefs().getString("passcode", "")
        JLog.e("PreferenceHelper get", "Key = passcode , value = ***")
        // The request has the same shape as in updateSetting; only the feedback differs, with
        // snackbars on mainLL and a progress dialog.
        val call = apiService.updateAppSettings(
            authToken!!,

            userId.nullSafe(),
            forwardCopyEnabled.nullSafe()
                .booleanToInt(),
            emailCopyEnabled.nullSafe()
                .booleanToInt(),
            copyEmail.nullSafe(),
            forwardEmail.nullSafe(),
            inkColor.nullSafe(),
            textFormat.nullSafe(),
            dateFormat.nullSafe().toString(),
            passcodeEnabled.nullSafe()
                .booleanToInt(),
            touchIdEnabled.nullSafe()
                .booleanToInt(),
            savedPasscode.nullSafe()
        )

        call.enqueue(object : Callback<UpdateModel> {
            override fun onFailure(call: Call<UpdateModel>, t: Throwable) {
                JLog.d(TAG, "response: " + t.message)
                hideProgressDialog()

                showSnakbar(
                    findViewById<LinearLayout>(R.id.mainLL),
                    getString(R.string.api_error_msg)
                )
            }

            override fun onResponse(
                call: Call<UpdateModel>?,
                response: Response<UpdateModel>?
            ) {
                // The dialog is hidden first so that it closes on every response path, including
                // the empty success branch.
                hideProgressDialog()
                JLog.e(TAG, "response!!.body().message")
                when {
                    response?.code() == 200 -> {
                    }
                    // Non-2xx responses: the error body is parsed for a message, as in
                    // updateSetting.
                    response?.errorBody() != null -> {
                        // A body that is not JSON, or has no message, gets the generic error.
                        val errorModel = runCatching {
                            Gson().fromJson<UpdateModel>(
                                response.errorBody()!!.string(),
                                UpdateModel::class.java
                            )
                        }.getOrNull()
                        showToast(this@PasscodeActivity, errorModel?.message ?: getString(R.string.api_error_msg))
                    }
                    else -> {
                        // As in updateSetting, only 2xx codes other than 200 get here, since those
                        // come with no error body; 203 reports failed authentication.
                        if (response?.code() == 203)
                            showMessage(
                                this@PasscodeActivity,
                                "Authentication Failed."
                            )
                        else {
                            showSnakbar(
                                findViewById<LinearLayout>(R.id.mainLL),
                                getString(R.string.api_error_msg)
                            )
                        }
                    }
                }
            }
        })
    }

    /**
     * Builds an insertion-ordered map of the stored user id (0 if unset) and the given passcode.
     */
    private fun getPassCodeParam(passcode: String): Map<String, String> {
        val params = LinkedHashMap<String, String>()
        val userId: Int? = getPrefs().getInt("pk_user_id", 0)
        JLog.e("PreferenceHelper get", "Key = pk_user_id , value = $userId")
        params["pk_user_id"] = userId.toString()
        params["passcode"] = passcode
        return params
    }

    /**
     * Hides the touch ID row and its caption before M or when there is no usable hardware, and
     * shows them when a biometric is enrolled.
     */
    private fun setTouchIdView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isHardwareAvailable(this)) {
                findViewById<RelativeLayout>(R.id.toucIdRl).visibility = View.GONE
                findViewById<TextView>(R.id.touchIdTxt).visibility = View.GONE
            } else if (hasBiometricEnrolled(this)) {
                findViewById<RelativeLayout>(R.id.toucIdRl).visibility = View.VISIBLE
                findViewById<TextView>(R.id.touchIdTxt).visibility = View.VISIBLE
            }
        } else {
            findViewById<RelativeLayout>(R.id.toucIdRl).visibility = View.GONE
            findViewById<TextView>(R.id.touchIdTxt).visibility = View.GONE
        }
    }

    /**
     * Only the two hardware errors count as unavailable; any other result, for example none
     * enrolled, returns true.
     */
    fun isHardwareAvailable(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
        val biometricManager = BiometricManager.from(context)
        return when (biometricManager.canAuthenticate()) {
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE,
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> false
            else -> true
        }
    }

    /**
     * True only when canAuthenticate reports BIOMETRIC_SUCCESS; no enrolled biometric or no
     * hardware both give false.
     */
    fun hasBiometricEnrolled(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
        val biometricManager = BiometricManager.from(context)
        return biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
    }
}

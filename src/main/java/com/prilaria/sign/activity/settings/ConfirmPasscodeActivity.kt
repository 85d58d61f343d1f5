/*
 * Asks for the passcode again and reports the outcome to the launching screen through the activity
 * result. The result is set to cancelled as soon as the screen opens, so leaving by any route
 * other than a matching entry reports RESULT_CANCELED; only a complete OTP entry equal to the
 * stored passcode sets RESULT_OK and finishes.
 */
package com.prilaria.sign.activity.settings

import android.os.Bundle
import android.widget.ImageView

import com.prilaria.sign.R
import com.prilaria.sign.activity.BaseActivity
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.hideKeyboard
import com.prilaria.sign.utils.nullSafe
import com.prilaria.sign.utils.showKeyboard
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.utils.showToast
import com.mukesh.OtpView

class ConfirmPasscodeActivity : BaseActivity() {
    private val TAG = javaClass.simpleName
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_passcode)
        setResult(RESULT_CANCELED);
        findViewById<OtpView>(R.id.otpView).requestFocus()
        showKeyboard(this)
        findViewById<ImageView>(R.id.backImg).setOnClickListener { onBackPressed() }
        findViewById<OtpView>(R.id.otpView).setOtpCompletionListener {
            // Passcode stored in the shared preferences
            val passcode = prefs.getString("passcode", "")
            JLog.e("PreferenceHelper get", "Key = passcode")
            // On a mismatch the field is cleared so the user can type the whole code again, and
            // the screen stays open.
            if (passcode.nullSafe().equals(it)) {
                hideKeyboard(this)
                setResult(RESULT_OK);
                finish()
            } else {
                findViewById<OtpView>(R.id.otpView).setText("")
                showToast(this, getString(R.string.wrong_passcode))
            }
        }
    }

    override fun showPushMesage(message: String) {
        showSnakbar(findViewById(R.id.otpView), message)
    }

    /**
     * Sets the cancelled result again before the default back handling finishes the screen.
     */
    override fun onBackPressed() {
        hideKeyboard(this)
        setResult(RESULT_CANCELED);
        super.onBackPressed()
    }
}

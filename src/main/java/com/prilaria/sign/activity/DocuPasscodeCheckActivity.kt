/*
 * Guards a document behind the passcode stored in preferences: once the OTP view is filled, its
 * listener compares the entry with the stored "passcode" value and finishes with RESULT_OK on a
 * match. Leaving by the back arrow or by system back finishes with RESULT_CANCELED instead.
 */
package com.prilaria.sign.activity

import android.app.Activity
import android.os.Bundle
import com.prilaria.sign.R
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.hideKeyboard
import com.prilaria.sign.utils.nullSafe
import com.prilaria.sign.utils.showKeyboard
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.utils.showToast
import kotlinx.android.synthetic.main.activity_docu_passcode_check.*

class DocuPasscodeCheckActivity : BaseActivity() {
    private val TAG = javaClass.simpleName
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_docu_passcode_check)
        otpView.requestFocus()
        showKeyboard()
        docNameTxt.text = getString(R.string.enter_esign_password_to_unlock_building_contract_sign,
            intent.getStringExtra("name"))
        backImg.setOnClickListener {
            onBackPressed()
        }
        otpView.setOtpCompletionListener {
            hideKeyboard()
            // The stored value is read on every completion, so a passcode changed elsewhere is
            // used on the next attempt.
            val passcode = prefs.getString("passcode", "")
            // The stored passcode itself is not written to the log
            JLog.e("PreferenceHelper get", "Key = passcode")
            if (passcode.nullSafe() == it) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                // A mismatch clears the field, so typing a full code again re-runs this check
                // while the screen stays open.
                otpView.setText("")
                showToast(getString(R.string.wrong_passcode))
            }

        }

    }

    override fun showPushMesage(message: String) {
        otpView.showSnakbar(message)
    }

    override fun onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller sees a
        // cancel; the back arrow also comes through here.
        setResult(Activity.RESULT_CANCELED)
        hideKeyboard()
        super.onBackPressed()
    }
}

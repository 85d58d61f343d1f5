/*
 * Asks for the stored passcode before a document is locked, showing the document name from the
 * "name" extra. When the OtpView reports a complete code, it is compared with the "passcode"
 * preference. A match returns the entered code as the "data" extra with RESULT_OK and closes the
 * screen. A mismatch clears the field and shows a toast.
 */
package com.prilaria.sign.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.prilaria.sign.R
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.hideKeyboard
import com.prilaria.sign.utils.nullSafe
import com.prilaria.sign.utils.showKeyboard
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.utils.showToast
import com.mukesh.OtpView

class LockDocumentActivity : BaseActivity() {
    private val TAG = javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock_document)
        // Focus goes to the code field before the keyboard is raised, so typing lands there at
        // once.
        findViewById<OtpView>(R.id.otpView).requestFocus()
        showKeyboard(this)
        findViewById<TextView>(R.id.docNameTxt).text = getString(R.string.enter_esign_password_to_lock_office_document_sign, intent.getStringExtra("name"))
        findViewById<ImageView>(R.id.backImg).setOnClickListener { v -> onBackPressed() }
        findViewById<OtpView>(R.id.otpView).setOtpCompletionListener { otp: String? ->
            hideKeyboard(this)
            val passCode: String? = prefs.getString("passcode", "")
            JLog.e("PreferenceHelper get", "Key = passcode")
            if (passCode.nullSafe() == otp) {
                setResult(RESULT_OK, Intent().putExtra("data", findViewById<OtpView>(R.id.otpView).text.toString()))
                finish()
            } else {
                findViewById<OtpView>(R.id.otpView).setText("")
                showToast(this, getString(R.string.wrong_passcode))
            }
        }
    }

    /**
     * Hides the keyboard that onCreate raised by hand before leaving the screen.
     */
    override fun onBackPressed() {
        hideKeyboard(this)
        super.onBackPressed()

    }

    override fun showPushMesage(message: String) {
        showSnakbar(findViewById<TextView>(R.id.docNameTxt), message)
    }


}

/*
 * Collects a passcode in an OTP-style field and hands it back to the caller as the "data" extra
 * with RESULT_OK. If a passcode is already stored under "passcode" in prefs, the entry is only
 * handed back after ConfirmPasscodeActivity, started with request code 2704, returns RESULT_OK.
 * Any other outcome closes the screen, and backing out sets RESULT_CANCELED.
 */
package com.prilaria.sign.activity.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.prilaria.sign.R
import com.prilaria.sign.activity.BaseActivity
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.hideKeyboard
import com.prilaria.sign.utils.nullSafe
import com.prilaria.sign.utils.showKeyboard
import com.prilaria.sign.utils.showSnakbar
import com.mukesh.OtpView

class NewPasscodeActivity : BaseActivity() {
    private val TAG = javaClass.simpleName
    private var passcode: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_passcode)

        // Focus and keyboard are set up on open so digits can be typed without a tap.
        findViewById<OtpView>(R.id.otpView).requestFocus()
        showKeyboard(this)

        findViewById<ImageView>(R.id.backImg).setOnClickListener(View.OnClickListener { onBackPressed() })

        findViewById<OtpView>(R.id.otpView).setOtpCompletionListener {
            hideKeyboard(this)
            // A missing key yields the blank default, so with no stored passcode the entry is
            // returned at once.
            val passcode: String? = prefs.getString("passcode", "")
            // Only the key is logged; the value is masked.
            JLog.e("PreferenceHelper get", "Key = passcode , value = ***")
            if (nullSafe(passcode).isNotBlank()) {
            // Request code 2704 must match the check in onActivityResult.
            startActivityForResult(Intent(this, ConfirmPasscodeActivity::class.java),2704)
            } else {
                setResult(RESULT_OK, Intent().putExtra("data",findViewById<OtpView>(R.id.otpView).text.toString()))
                finish()
            }
        }
    }

    override fun showPushMesage(message: String) {
        showSnakbar(findViewById<TextView>(R.id.titleTxt),message)

    }

    override fun onBackPressed() {
        hideKeyboard(this)
        setResult(RESULT_CANCELED)
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 2704) {
            if(resultCode == RESULT_OK){
                hideKeyboard(this)
                setResult(RESULT_OK, Intent().putExtra("data",findViewById<OtpView>(R.id.otpView).text.toString()))
                finish()
            } else{
                // No result is set here, so the caller gets the default RESULT_CANCELED.
                finish()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}

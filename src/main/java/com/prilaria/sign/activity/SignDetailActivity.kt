/*
 * Screen where the user chooses who signs a document: type 1 for onlySignMeTxt, 2 for moreSignTxt,
 * and any other value for the other-people option. The type and the isWaitingForOthers flag arrive
 * in the starting intent, and both go back to the caller when leftOptionTxt is tapped. setView
 * stores the type and moves the orange check drawable to the matching row. The other-people row
 * sets type 3 and opens OtherPeopleSignctivity for non-guests, whose result updates
 * isWaitingForOthers in onActivityResult; guests are sent to SignUpActivity instead.
 */
package com.prilaria.sign.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.prilaria.sign.R
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.nullSafe
import com.prilaria.sign.utils.showSnakbar
import kotlinx.android.synthetic.main.activity_sign_detail.*

class SignDetailActivity : BaseActivity() {

    private val TAG = SignDetailActivity::class.java.simpleName

    // Read from the intent on first use; 0 when the extra is missing.
    private val documentId: Int by lazy {
        intent.getIntExtra("documentId", 0)
    }
    // Starts at 1 so it agrees with the onlySignMeTxt default used in onCreate.
    private var documentSignatureType = 1

    private var isWaitingForOthers = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_detail)

        backImg.setOnClickListener {
            onBackPressed()
        }

        // Missing extras default to type 1 and isWaitingForOthers 0.
        documentSignatureType = intent.getIntExtra("documentSignatureType", 1)
        isWaitingForOthers = intent.getIntExtra("isWaitingForOthers", 0)
        setView(documentSignatureType)

        onlySignMeTxt.setOnClickListener {
            setView(1)
        }

        moreSignTxt.setOnClickListener {
            setView(2)
        }

        otherPeopleSignLL.setOnClickListener {
            val isGuest: Boolean? = prefs.getBoolean("is_guest", false)
            JLog.e("PreferenceHelper get", "Key = is_guest , value = $isGuest")
            // Guests skip setView(3), so the previously marked option and the stored type stay
            // unchanged.
            if (!nullSafe(isGuest)) {
                setView(3)
                startActivityForResult(
                    Intent(this, OtherPeopleSignctivity::class.java)
                        .putExtra("documentId", documentId)
                        .putExtra("isWaitingForOthers", isWaitingForOthers), 2406
                )
            } else {
                startActivity(Intent(this, SignUpActivity::class.java))
            }
        }

        leftOptionTxt.setOnClickListener {
            // Returns the type chosen most recently through setView and the latest flag from the
            // other-people screen.
            setResult(Activity.RESULT_OK, Intent().putExtra("documentSignatureType", documentSignatureType).putExtra("isWaitingForOthers", isWaitingForOthers))
            finish()
        }
    }

    override fun showPushMesage(message: String) {
        showSnakbar(onlySignMeTxt, message)
    }

    fun setView(documentSignatureType: Int) {
        this.documentSignatureType = documentSignatureType
        // Any value other than 1 or 2, such as 0 or 4, falls into else and marks the other-people
        // row.
        when (documentSignatureType) {
            1 -> {
                onlySignMeTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.ic_check_orange), null)
                moreSignTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                otherPeopleSignTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
            2 -> {
                onlySignMeTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                moreSignTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.ic_check_orange), null)
                otherPeopleSignTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
            else -> {
                onlySignMeTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                moreSignTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                otherPeopleSignTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.ic_check_orange), null)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result for request 2406 updates the flag; data!! requires such a result to
        // carry an Intent, and a missing extra resets the flag to 0.
        if (resultCode == Activity.RESULT_OK && requestCode == 2406) {
            isWaitingForOthers = data!!.getIntExtra("isWaitingForOthers", 0)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


}

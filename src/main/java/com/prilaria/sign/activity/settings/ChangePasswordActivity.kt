/*
 * Collects an old and a new password, keeps the submit text view greyed out and unclickable until
 * both pass validation, and sends them to the change-password API with session values read from
 * preferences. isValid is the single gate: it runs once after the layout is set, again on each
 * keystroke in either field, and once more inside the click handler before any request is made.
 * The Retrofit callback hides the progress dialog shown at submit time, then either finishes the
 * screen on success or shows a snackbar on the mainLL view.
 */
package com.prilaria.sign.activity.settings

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.prilaria.sign.R
import com.prilaria.sign.activity.BaseActivity
import com.prilaria.sign.apiHelper.APIManager
import com.prilaria.sign.models.UpdateModel
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.hideKeyboard
import com.prilaria.sign.utils.isPassWordValid
import com.prilaria.sign.utils.nullSafe
import com.prilaria.sign.utils.showSnakbar
import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangePasswordActivity : BaseActivity() {
    private val TAG = javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        findViewById<ImageView>(R.id.backImg).setOnClickListener { onBackPressed() }
        // Runs before any typing so the submit view starts in the state that matches the initial
        // field contents.
        isValid()
        findViewById<EditText>(R.id.oldPasswordEdt).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                isValid()
            }
        })
        findViewById<EditText>(R.id.newPasswordEdt).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                isValid()
            }
        })
        findViewById<TextView>(R.id.leftOptionTxt).setOnClickListener {
            // Rechecked here so a tap only sends a request when both fields pass at that moment;
            // otherwise nothing is shown and no dialog opens.
            if (isValid()) {
                // The dialog stays up until one of the callback methods calls hideProgressDialog.
                showProgressDialog(this)
                hideKeyboard(this)
                val apiService = APIManager.getAPIService()
                // Session values stored in the shared preferences
                val authToken = prefs.getString("auth_token", "0")
                JLog.e("PreferenceHelper get", "Key = auth_token")
                // A missing pk_user_id yields the default 0 rather than null.
                val userId: Int? = prefs.getInt("pk_user_id", 0)
                JLog.e("PreferenceHelper get", "Key = pk_user_id , value = $userId")
                val email = prefs.getString("email", "")
                JLog.e("PreferenceHelper get", "Key = email , value = $email")
                // Both passwords are read from the fields at send time and passed old first, then
                // new, after the token, id and email.
                apiService.changePassword(
                    authToken!!,
                    userId.nullSafe(),
                    email.nullSafe(),
                    findViewById<EditText>(R.id.oldPasswordEdt).text.toString(),
                    findViewById<EditText>(R.id.newPasswordEdt).text.toString()
                )?.enqueue(object : Callback<UpdateModel> {
                    // Network or conversion failures land here; the generic error is shown and the
                    // screen stays open so the user can try again.
                    override fun onFailure(call: Call<UpdateModel>?, t: Throwable?) {
                        JLog.d(TAG, "response: " + t!!.message)
                        hideProgressDialog()
                        showSnakbar(findViewById(R.id.mainLL), getString(R.string.api_error_msg))
                    }

                    override fun onResponse(
                        call: Call<UpdateModel>?,
                        response: Response<UpdateModel>?
                    ) {
                        hideProgressDialog()
                        JLog.e(TAG, "response!!.body()!!.message")
                        // Only exactly 200 counts as success; any other 2xx code skips this
                        // branch.
                        if (response != null && response.code() == 200) {
                            showSnakbar(findViewById(R.id.mainLL), response.body()!!.message)
                            finish()
                        } else if (response?.errorBody() != null) {
                            // A body that is not JSON, or has no message, gets the generic error.
                            val data: UpdateModel? = runCatching {
                                // Retrofit fills errorBody only for non-2xx responses, so a 400
                                // whose JSON carries a message shows that server message.
                                Gson().fromJson(
                                    response.errorBody()!!.string(),
                                    UpdateModel::class.java
                                )
                            }.getOrNull()
                            showSnakbar(findViewById(R.id.mainLL), data?.message ?: getString(R.string.api_error_msg))
                        } else if (response?.code() == 203) {
                            // A 203 is a 2xx response with no errorBody, so it passes the previous
                            // branch and reaches this one, showing an authentication message
                            // instead of a snackbar.
                            showMessage(this@ChangePasswordActivity, "Authentication Failed.")
                        } else {
                            // Any other response, such as a 201 or 204, ends here with the generic
                            // error.
                            showSnakbar(findViewById(R.id.mainLL), getString(R.string.api_error_msg))
                        }
                    }
                })
            }
        }
    }

    override fun showPushMesage(message: String) {
        showSnakbar(findViewById(R.id.oldPasswordEdt), message)
    }

    /**
     * Checks the old password first, then the new one, and recolours the submit view to match,
     * returning true only in the last branch. For example, an old password of only spaces is
     * blank, so the view is greyed out even if the new password passes isPassWordValid.
     */
    private fun isValid(): Boolean {
        if (findViewById<EditText>(R.id.oldPasswordEdt).text.toString().isBlank()) {
            findViewById<TextView>(R.id.leftOptionTxt).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.disbale_gray
                )
            )
            findViewById<TextView>(R.id.leftOptionTxt).isClickable = false
        } else if (!findViewById<EditText>(R.id.newPasswordEdt).text.toString().isPassWordValid()) {
            findViewById<TextView>(R.id.leftOptionTxt).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.disbale_gray
                )
            )
            findViewById<TextView>(R.id.leftOptionTxt).isClickable = false
        } else {
            findViewById<TextView>(R.id.leftOptionTxt).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorPrimary
                )
            )
            findViewById<TextView>(R.id.leftOptionTxt).isClickable = true
            return true
        }
        return false
    }
}

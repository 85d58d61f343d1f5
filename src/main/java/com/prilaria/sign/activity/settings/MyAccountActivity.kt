/*
 * Shows the user's profile (name, email, initials, company) from preferences, lets the user edit
 * it, and sends the changes to the server. Each keystroke runs isValid, which shows or hides the
 * toolbar's left "done" option. Tapping that option checks the fields again and calls
 * updateProfile. updateProfile sends the four fields with the stored auth token and user id. On a
 * 200 response it writes the returned values back to the same preference keys and closes the
 * screen; on any other response it shows a message.
 */
package com.prilaria.sign.activity.settings

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.prilaria.sign.R
import com.prilaria.sign.activity.BaseActivity
import com.prilaria.sign.apiHelper.APIManager
import com.prilaria.sign.apiHelper.APIServices
import com.prilaria.sign.models.updateProfileModel.UpdateProfileModel
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.PreferenceHelper.get
import com.prilaria.sign.utils.PreferenceHelper.set
import com.prilaria.sign.utils.isEmailValid
import com.prilaria.sign.utils.nullSafe
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.utils.showToast
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_my_account.*
import retrofit2.Callback
import retrofit2.Response

class MyAccountActivity : BaseActivity() {
    private val TAG: String = javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_account)

        backImg.setOnClickListener {
            onBackPressed()
        }

        changePasswordTxt.setOnClickListener {
            startActivity(Intent(this,
                ChangePasswordActivity::class.java))
        }

        // The fields are filled before the watchers below are added, so these setText calls do not
        // run isValid.
        nameEdt.setText(prefs["name", ""].nullSafe())
        emailEdt.setText(prefs["email", ""].nullSafe())
        initialsEdt.setText(prefs["initials", ""].nullSafe())
        companyEdt.setText(prefs["company", ""].nullSafe())

        // Moves each cursor to the end of its prefilled text, so typing appends instead of
        // inserting at position 0.
        nameEdt.setSelection(nameEdt.text.length)
        emailEdt.setSelection(emailEdt.text.length)
        initialsEdt.setSelection(initialsEdt.text.length)
        companyEdt.setSelection(companyEdt.text.length)


        // All four watchers call isValid on every change, so the done option appears or disappears
        // as the user types. Company has no rule of its own, but editing it still refreshes the
        // option.
        nameEdt.addTextChangedListener(object :TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                isValid()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun afterTextChanged(s: Editable?) {
            }
        })

        emailEdt.addTextChangedListener(object :TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                isValid()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun afterTextChanged(s: Editable?) {
            }
        })

        initialsEdt.addTextChangedListener(object :TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                isValid()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun afterTextChanged(s: Editable?) {
            }
        })

        companyEdt.addTextChangedListener(object :TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                isValid()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Checks the fields again at tap time, so a click that arrives while a field is invalid
        // sends nothing.
        leftOptionTxt.setOnClickListener {
            if (isValid()) {
                updateProfile()
            }
        }

    }

    override fun showPushMesage(message: String) {
        showSnakbar(nameTitleTxt, message)
    }

    /**
     * A profile is valid when the name is not blank, the email passes isEmailValid and the
     * initials are not blank; company may be empty. The first failing check clears the option and
     * returns. For example, a name of "  " is blank, so the method returns false without checking
     * the email.
     */
    private fun isValid(): Boolean {
        if (nameEdt.text.toString().isBlank()) {
            toolbar.setLeftOption("")
            return false
        }
        else if (!emailEdt.text.toString().isEmailValid()) {
            toolbar.setLeftOption("")
            return false
        }
        else if (initialsEdt.text.toString().isBlank()) {
            toolbar.setLeftOption("")
            return false
        }
        toolbar.setLeftOption(getString(R.string.done))
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    private fun updateProfile() {
        showProgressDialog(this)
        val apiService: APIServices = APIManager.getAPIService()
        // A missing token falls back to "0" and a missing user id to 0, so the request is still
        // sent and the server decides whether to accept it.
        val token: String = prefs["auth_token", "0"]!!
        val call: retrofit2.Call<UpdateProfileModel?>? = apiService.updateProfile(
            token,
            prefs["pk_user_id", 0].nullSafe(),
            nameEdt.text.toString(),
            emailEdt.text.toString(),
            initialsEdt.text.toString(),
            companyEdt.text.toString(),
        )
        call?.enqueue(object : Callback<UpdateProfileModel?> {
            override fun onResponse(
                call: retrofit2.Call<UpdateProfileModel?>?,
                response: Response<UpdateProfileModel?>?
            ) {
                hideProgressDialog()
                // On success the server's values, not the typed text, go into preferences, so the
                // next time the screen opens it shows what the server saved.
                if (response?.code() == 200) {
                    prefs["name"] =
                        response.body()!!.dataDict.name
                    prefs["email"] =
                        response.body()!!.dataDict.email
                    prefs["initials"] =
                        response.body()!!.dataDict.initials
                    prefs["company"] =
                        response.body()!!.dataDict.company
                    finish()
                } else if(response?.errorBody() != null) {
                    val gson = Gson()
                    // The error body is read once here; it is parsed with the same model to get
                    // its message. A body that is not JSON, or has no message, gets the generic
                    // error.
                    val updateProfileModel = runCatching {
                        gson.fromJson(
                            response.errorBody()!!.string(),
                            UpdateProfileModel::class.java
                        )
                    }.getOrNull()

                    showToast(this@MyAccountActivity,updateProfileModel?.message ?: getString(R.string.api_error_msg))
                }
                else if (response?.code() == 203){
                    showMessage(this@MyAccountActivity, "Authentication Failed.")
                }
                else {
                    JLog.d(TAG, "response: " )
                    showToast(this@MyAccountActivity,getString(R.string.api_error_msg))
                }

            }

            // Called when no HTTP response arrives, such as a network or conversion error. The
            // progress dialog is hidden first so the screen stays usable.
            override fun onFailure(call: retrofit2.Call<UpdateProfileModel?>?, t: Throwable?) {
                hideProgressDialog()
                JLog.d(TAG, "response: " + t!!.message)
                showToast(this@MyAccountActivity,getString(R.string.api_error_msg))
            }
        })
    }

    /**
     * Returns false only when all four fields match their stored preference values exactly, with
     * case counted. A difference in any one field, such as a changed company, returns true.
     */
    private fun isUpdate(): Boolean {
        if (prefs["name", ""].nullSafe()
                .equals(nameEdt.text.toString())
        ) {
            if (prefs["email", ""].nullSafe()
                    .equals(emailEdt.text.toString())
            ) {
                if (prefs["initials", ""]
                        .nullSafe()
                        .equals(initialsEdt.text.toString())
                ) {
                    if (prefs["company", ""]
                            .nullSafe()
                            .equals(companyEdt.text.toString())
                    ) {
                        return false
                    }
                }
            }
        }
        return true
    }

}

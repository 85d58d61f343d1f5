/*
 * A full-screen login dialog for a pre-filled, locked email: the user types a password to sign in,
 * signs in through Facebook, or asks for a password-reset mail. The companion factory puts the
 * email in the arguments and keeps a completion callback in a companion field, and onViewCreated
 * loads preferences, fills the views and wires the listeners. Each request shows the host
 * BaseActivity's progress dialog, and its Retrofit callback hides it and shows nothing once the
 * view is gone. Replies are sorted by status code in the same order each time: 200, then any error
 * body, then 203, then a generic error. A successful login marks the user as logged in, stores the
 * user data through the activity, runs the callback and dismisses the dialog.
 */
package com.prilaria.sign.dialogfragment

import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.prilaria.sign.R
import com.prilaria.sign.activity.BaseActivity
import com.prilaria.sign.activity.MainActivity
import com.prilaria.sign.activity.settings.PrivacyPolicyActivity
import com.prilaria.sign.activity.settings.TermsOfServiceActivity
import com.prilaria.sign.apiHelper.APIManager
import com.prilaria.sign.models.UpdateModel
import com.prilaria.sign.models.loginModels.LoginModel
import com.prilaria.sign.utils.FacebookLoginUtils
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.hideKeyboard
import com.prilaria.sign.utils.isEmailValid
import com.prilaria.sign.utils.isPassWordValid
import com.prilaria.sign.utils.makeLinks
import com.prilaria.sign.utils.nullSafe
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.showSnakbar
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import retrofit2.Call
import retrofit2.Response

class DialogLogin : DialogFragment(), View.OnClickListener {
    /**
     * Assigned in onViewCreated. Reading it earlier throws, and every request built here reads the
     * stored fcm token or user id from it.
     */
    lateinit var prefs: SharedPreferences
    /**
     * Read from the arguments on each access, so it always matches what getDialodLogin stored. It
     * is empty when the key is missing, and it throws if the fragment has no arguments at all.
     */
    private val email: String get() = requireArguments().getString("email", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog window is created, for the
        // StyleDialogFragment theme to apply.
        setStyle(STYLE_NORMAL, R.style.StyleDialogFragment)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Preferences are loaded before the listeners are wired, since every click path that sends
        // a request reads prefs.
        prefs = PreferenceHelper.customPrefs(requireContext())
        initData()
        setListener()
    }

    private fun initData() {
        // Each pair links a phrase in the privacy text to the screen its click opens.
        requireView().findViewById<TextView>(R.id.privacyTxt).makeLinks(
            Pair("Terms of Service", View.OnClickListener {
                startActivity(Intent(context, TermsOfServiceActivity::class.java))

            }),

            Pair("Privacy Policy", View.OnClickListener {
                startActivity(Intent(context, PrivacyPolicyActivity::class.java))
            })
        )

        // The email comes from getDialodLogin, kept in the arguments so that it survives when the
        // system re-creates the dialog, and is locked, so only the password is typed here.
        requireView().findViewById<EditText>(R.id.emailEdt).setText(email)
        requireView().findViewById<EditText>(R.id.emailEdt).isEnabled = false
    }

    private fun showAddEmailDialog() {
        // A plain Dialog created on each tap of "forgot password". It is separate from this
        // fragment's views, so its fields are found on the dialog itself.
        val dialogEmail =
            Dialog(requireContext(), R.style.Theme_Dialog)
        dialogEmail.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and touches outside do not close it. Only Cancel or a valid submit
        // dismisses it.
        dialogEmail.setCancelable(false)

        dialogEmail.setContentView(R.layout.forgot_email_dialog_layout)
        val txtTitle = dialogEmail.findViewById<TextView>(R.id.docuTitle)
        val edtEmail = dialogEmail.findViewById<EditText>(R.id.docuNameEdt)
        val txtCancle = dialogEmail.findViewById<TextView>(R.id.documentCancelTxt)
        val txtOk = dialogEmail.findViewById<TextView>(R.id.documentOkTxt)

        txtTitle.text = getString(R.string.enter_email_address)
        txtOk.text = getString(R.string.submit)

        // The e-mail field is prefilled with the stored email and disabled. The address
        // checked on submit is therefore always the one passed to getDialodLogin.
        edtEmail.setText(email)
        edtEmail.isEnabled = false
        // The email input type is set even though the field is disabled, so it only affects how
        // the text is shown.
        edtEmail.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

        txtOk.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))

        txtCancle.setOnClickListener { dialogEmail.dismiss() }
        txtOk.setOnClickListener {
            // An address that fails isEmailValid leaves the dialog open with no message. For
            // example, an empty stored email keeps Submit doing nothing.
            if (isEmailValid(edtEmail.text.toString())) {
                dialogEmail.dismiss()
                forgotPassword(edtEmail.text.toString())
            }
        }
        dialogEmail.show()
    }


    /**
     * Sends the reset request for the given address. Its reply is shown as a snackbar on this
     * fragment's view, or as an activity message for a 203.
     */
    private fun forgotPassword(email: String) {
        (requireActivity() as BaseActivity).showProgressDialog(requireContext())
        val service = APIManager.getAPIService()
        service.forgotPassword(email).enqueue(object : retrofit2.Callback<UpdateModel> {
            override fun onFailure(call: Call<UpdateModel>, t: Throwable) {
                JLog.d("res", "response: " + t.message)
                (activity as BaseActivity?)?.hideProgressDialog()
                // The progress dialog is hidden first, so it never stays up when the fragment's
                // view is already destroyed.
                if (view == null) return

                showSnakbar(
                    requireView(),
                    getString(R.string.api_error_msg)
                )
            }

            override fun onResponse(call: Call<UpdateModel>, response: Response<UpdateModel>?) {
                (activity as BaseActivity?)?.hideProgressDialog()
                // Once the dialog is gone, for example after a dismissal, nothing is left to show
                // the reply on.
                if (view == null) return
                // A 200 shows the server's message. body()!! throws if the reply has no parsable
                // body.
                if (response != null && response.code() == 200) {
                    showSnakbar(requireView(), response.body()!!.message)
                } else if (response != null && response.errorBody() != null) {
                    // The error body is parsed as an UpdateModel so the server's own message can
                    // be shown. The body can be read only once. A body that is no such JSON (an
                    // error page, or none) gives the generic error message.
                    val gson = Gson()
                    val updateModel = try {
                        gson.fromJson(
                            response.errorBody()!!.string(),
                            UpdateModel::class.java
                        )
                    } catch (e: JsonSyntaxException) {
                        null
                    }
                    showSnakbar(requireView(), updateModel?.message ?: getString(R.string.api_error_msg))
                } else if (response != null && response.code() == 203) {

                    (requireActivity() as BaseActivity).showMessage(
                        requireContext(),
                        "Authentication Failed."
                    )
                } else {
                    // Reached for a null response or for any other success code, such as 201 or
                    // 204, which carries no error body.
                    showSnakbar(
                        requireView(),
                        getString(R.string.api_error_msg)
                    )
                }
            }
        })
    }

    /**
     * Called only after the Facebook profile details arrive, so emailAddress, facebookid and
     * firstName on the helper are read at that point.
     */
    private fun loginWithFb(mFacebookLoginUtils: FacebookLoginUtils) {
        (requireActivity() as BaseActivity).showProgressDialog(requireContext())
        val service = APIManager.getAPIService()
        // getInt never returns null. A user with no stored id sends 0.
        val userId: Int? = prefs.getInt("pk_user_id", 0)
        JLog.e("PreferenceHelper get", "Key = pk_user_id , value = $userId")
        // The fcm token defaults to an empty string when none is stored, so the !! does not throw
        // for a missing key.
        service.loginWithFb(
            mFacebookLoginUtils.emailAddress,
            mFacebookLoginUtils.facebookid,
            mFacebookLoginUtils.firstName,
            userId.nullSafe(),
            fcmToken = prefs.getString("fcmtoken", "")!!
        ).enqueue(object : retrofit2.Callback<LoginModel> {
            override fun onFailure(call: Call<LoginModel>, t: Throwable) {
                JLog.d("res", "response: " + t.message)
                (activity as BaseActivity?)?.hideProgressDialog()
                if (view == null) return

                showSnakbar(
                    requireView(),
                    getString(R.string.api_error_msg)
                )
            }

            override fun onResponse(call: Call<LoginModel>, response: Response<LoginModel>?) {
                (activity as BaseActivity?)?.hideProgressDialog()
                if (view == null) return
                JLog.e("res", "response!!.body().message")
                // The success steps run in order: the login flag, then the user data, then the
                // callback, then dismiss. The callback therefore runs with the new login already
                // in preferences.
                if (response != null && response.code() == 200) {
                    JLog.e("res", "1")
                    showSnakbar(requireView(), response.body()!!.message)
                    PreferenceHelper.set(prefs, "is_login", true)
                    (activity as BaseActivity).setUSerData(prefs, response.body()!!.dataDict)
                    callback.invoke()

                    dismiss()


                } else if (response != null && response.errorBody() != null) {
                    // Unlike forgotPassword, the error body is not parsed. Every non-2xx reply
                    // shows the same incorrect-credentials text.
                    JLog.e("res", "error= " + response.errorBody())
                    showSnakbar(requireView(), "Username or Password is incorrect")
                } else if (response != null && response.code() == 203) {

                    (requireActivity() as BaseActivity).showMessage(
                        requireContext(),
                        "Authentication Failed."
                    )
                } else {
                    showSnakbar(
                        requireView(),
                        getString(R.string.api_error_msg)
                    )
                }
            }
        })
    }


    /**
     * Returns isPassWordValid for the current password text and restyles the sign-in button to
     * match: grey with a light border when invalid, primary colour with a theme border when valid.
     */
    private fun isValid(): Boolean {

        if (!isPassWordValid(requireView().findViewById<EditText>(R.id.passwordEdt).text.toString())) {
            requireView().findViewById<TextView>(R.id.signInTxt).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.black_trans20
                )
            )
            requireView().findViewById<TextView>(R.id.signInTxt)
                .setBackgroundResource(R.drawable.light_gray_boder_radius_shape)
            return false
        } else {
            requireView().findViewById<TextView>(R.id.signInTxt).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
            )
            requireView().findViewById<TextView>(R.id.signInTxt)
                .setBackgroundResource(R.drawable.theme_boder_radius_shape)


        }
        return true
    }


    private fun setListener() {
        requireView().findViewById<TextView>(R.id.forgotPasswordTxt).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.fbSignUpTxt).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.signInTxt).setOnClickListener(this)

        requireView().findViewById<EditText>(R.id.passwordEdt)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The result is ignored here. Only the button styling matters while typing,
                    // and onClick checks validity again.
                    isValid()

                }
            })


    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.forgotPasswordTxt -> {
                showAddEmailDialog()
            }
            // Requires the host activity to be a MainActivity, whose shared FacebookLoginUtils
            // runs the Facebook flow. The cast throws under any other host.
            R.id.fbSignUpTxt -> {

                (activity as MainActivity).mFacebookLoginUtils.loginAction(true,

                    object : FacebookLoginUtils.FacebookLoginCallBacks {
                        // Only logged. The backend login waits for onGetDetails, when the profile
                        // fields are ready.
                        override fun onSuccess(loginResult: LoginResult) {
                            Log.e("res", "sucess" + loginResult)
                        }

                        override fun onGetDetails(bundle: Bundle) {
                            super.onGetDetails(bundle)
                            // The activity is read again at callback time, so this step needs the
                            // fragment to still be attached.
                            loginWithFb((activity as MainActivity).mFacebookLoginUtils)
                        }

                        override fun onCancel() {
                            Log.e("res", "onCancel")
                            // Cancel and error only log, then defer to the interface's default
                            // handling. No progress dialog has been shown yet, so nothing needs
                            // hiding.
                            super.onCancel()
                        }

                        override fun onError(exception: FacebookException) {
                            Log.e("res", "onError" + exception.localizedMessage)
                            super.onError(exception)
                        }

                    })
            }
            // The keyboard is hidden before validation, so the snackbar reply is not covered by
            // it.
            R.id.signInTxt -> {
                hideKeyboard(requireActivity())
                if (isValid()) {
                    (requireActivity() as BaseActivity).showProgressDialog(requireContext())
                    val service = APIManager.getAPIService()
                    // The email is read from the disabled field, which holds the argument email
                    // set in initData.
                    service.login(
                        requireView().findViewById<EditText>(R.id.emailEdt).text.toString(),
                        requireView().findViewById<EditText>(R.id.passwordEdt).text.toString(),
                        prefs.getString("fcmtoken", "")!!
                    ).enqueue(object : retrofit2.Callback<LoginModel> {
                        override fun onFailure(call: Call<LoginModel>, t: Throwable) {
                            JLog.d("res", "response: " + t.message)
                            (activity as BaseActivity?)?.hideProgressDialog()
                            // view?.run skips the snackbar when the view is gone. Inside the
                            // block, requireView() then cannot throw.
                            view?.run {
                                showSnakbar(
                                    requireView(),
                                    getString(R.string.api_error_msg)
                                )
                            }

                        }

                        override fun onResponse(
                            call: Call<LoginModel>,
                            response: Response<LoginModel>?
                        ) {
                            (activity as BaseActivity?)?.hideProgressDialog()
                            // Returning here skips the success steps as well, so the login flag,
                            // user data and callback are not applied when the view is gone.
                            if (view == null) return
                            JLog.e("res", "response!!.body().message")
                            // Same reply order as the Facebook login: a 200, then any error body,
                            // then a 203 shown through the activity, then the generic message.
                            if (response != null && response.code() == 200) {
                                JLog.e("res", "1")
                                view?.let {
                                    showSnakbar(it, response.body()!!.message)
                                }


                                PreferenceHelper.set(prefs, "is_login", true)

                                (activity as BaseActivity).setUSerData(
                                    prefs,
                                    response.body()!!.dataDict
                                )
                                // Runs the callback most recently passed to getDialodLogin. When
                                // none was given since the process started, this is the default
                                // no-op.
                                callback.invoke()
                                dismiss()

                            } else if (response != null && response.errorBody() != null) {
                                JLog.e("res", "error= " + response.errorBody())
                                view?.run {
                                    showSnakbar(
                                        this,
                                        "Username or Password is incorrect"
                                    )
                                }

                            } else if (response != null && response.code() == 203) {

                                (requireActivity() as BaseActivity).showMessage(
                                    requireContext(),
                                    "Authentication Failed."
                                )
                            } else {
                                view?.run {
                                    showSnakbar(this, getString(R.string.api_error_msg))
                                }

                            }
                        }
                    })
                }

            }
        }
    }

    /**
     * Both fields are shared by every instance of this dialog.
     */
    companion object {
        /**
         * Holds only the most recent instance built by the factory.
         */
        private lateinit var dialogLogin: DialogLogin
        /**
         * Starts as a no-op, so invoking it before any getDialodLogin call does nothing.
         */
        private var callback: () -> Unit = {}
        /**
         * Gives the new dialog the email in its arguments, and stores the callback in a companion
         * field that every instance shares. Calling it again replaces the callback for any dialog
         * still showing. A dialog the system re-creates keeps its email; its callback is the last
         * one given, or none.
         */
        fun getDialodLogin(mEmail: String, mCallback: () -> Unit): DialogLogin {
            // The callback is replaced before the new instance exists, which also changes the
            // callback of any earlier dialog still showing.
            callback = mCallback
            dialogLogin = DialogLogin()
            // The email goes in the arguments rather than a field, so it survives when the system
            // re-creates the fragment from its saved state.
            dialogLogin.arguments = bundleOf("email" to mEmail)
            return dialogLogin
        }

    }

}

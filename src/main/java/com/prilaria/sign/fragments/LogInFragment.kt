/*
 * Runs the login screen inside SignUpActivity, offering four paths: email/password sign-in, guest
 * sign-in, Facebook login and a forgot-password e-mail dialog. The account paths show a progress
 * dialog and enqueue a Retrofit call that carries the FCM token stored in prefs under "fcmtoken".
 * Guest sign-in sends the device id rather than credentials, and forgot-password sends only the
 * e-mail. On a 200 the login paths set "is_login", store the returned user data through
 * BaseActivity.setUSerData, then close or leave the activity according to SignUpActivity.mode.
 * isValid runs on every keystroke in the two fields only to restyle the sign-in button, and it
 * gates the sign-in click itself.
 */
package com.prilaria.sign.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Intent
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
import androidx.viewpager2.widget.ViewPager2
import com.prilaria.sign.R
import com.prilaria.sign.activity.BaseActivity
import com.prilaria.sign.activity.MainActivity
import com.prilaria.sign.activity.SignUpActivity
import com.prilaria.sign.activity.settings.PrivacyPolicyActivity
import com.prilaria.sign.activity.settings.TermsOfServiceActivity
import com.prilaria.sign.apiHelper.APIManager
import com.prilaria.sign.apiHelper.APIServices
import com.prilaria.sign.models.UpdateModel
import com.prilaria.sign.models.loginModels.LoginModel
import com.prilaria.sign.repository.CommonRepository
import com.prilaria.sign.utils.FacebookLoginUtils
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.hideKeyboard
import com.prilaria.sign.utils.isEmailValid
import com.prilaria.sign.utils.isPassWordValid
import com.prilaria.sign.utils.makeLinks
import com.prilaria.sign.utils.nullSafe
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.utils.uniqueId
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Response

/**
 * Must be hosted by SignUpActivity: several handlers cast the activity to it, and that cast throws
 * if another activity hosts the fragment.
 */
class LogInFragment() : BaseFragment() {
    /**
     * Log tag taken from the runtime class name, so a subclass would log under its own name.
     */
    private val TAG = javaClass.simpleName

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_log_in, container, false)
    }

    /**
     * Wires every click and text listener; nothing here calls the server until the user acts.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each pair joins a phrase in the text to the screen its click opens.
        var privacyTxt = requireView().findViewById<TextView>(R.id.privacyTxt)

        privacyTxt.makeLinks(
            Pair("Terms of Service", View.OnClickListener {
                startActivity(Intent(context, TermsOfServiceActivity::class.java))
            }), Pair("Privacy Policy", View.OnClickListener {
                startActivity(
                    Intent(
                        context,
                        PrivacyPolicyActivity::class.java
                    )
                )
            })
        )

        // The guest option is wired only in "skip" mode; in every other mode it is hidden, so
        // signGeustUser is reachable only from "skip".
        if ((requireActivity() as SignUpActivity).mode == "skip") {
            requireView().findViewById<TextView>(R.id.signInAsGuest)
                .setOnClickListener({ signGeustUser() })
        } else
            requireView().findViewById<TextView>(R.id.signInAsGuest).visibility = View.GONE

        // Opens the e-mail dialog, whose Submit leads to forgotPassword.
        requireView().findViewById<TextView>(R.id.forgotPasswordTxt).setOnClickListener({
            showAddEmailDialog()
        })


        // Passes true to loginAction and reacts through the callbacks; the server login starts
        // only in onGetDetails, not in onSuccess.
        requireView().findViewById<TextView>(R.id.fbSignUpTxt).setOnClickListener({

            (activity as SignUpActivity).mFacebookLoginUtils.loginAction(
                true,
                object : FacebookLoginUtils.FacebookLoginCallBacks {
                    // Only logs; the Facebook profile may not be loaded yet, so no server call is
                    // made here.
                    override fun onSuccess(loginResult: LoginResult) {
                        Log.e(TAG, "sucess" + loginResult)
                    }

                    override fun onGetDetails(bundle: Bundle) {
                        super.onGetDetails(bundle)

                        // loginWithFb reads the e-mail, Facebook id and first name from this same
                        // utils object, so it runs only after the details have arrived.
                        loginWithFb((activity as SignUpActivity).mFacebookLoginUtils)
                    }

                    override fun onCancel() {
                        Log.e(TAG, "onCancel")
                        super.onCancel()
                    }

                    override fun onError(exception: FacebookException) {
                        Log.e(TAG, "onError" + exception.localizedMessage)
                        super.onError(exception)
                    }

                })
        })

        // Validation is repeated on click because the button is only restyled, never disabled,
        // when the input is invalid.
        requireView().findViewById<TextView>(R.id.signInTxt).setOnClickListener({
            hideKeyboard(requireActivity())

            if (isValid()) {
                showProgressDialog(requireContext())
                val mAPIService = APIManager.getAPIService()
                val email = requireView().findViewById<EditText>(R.id.emailEdt).text.toString()
                val password = requireView().findViewById<EditText>(R.id.passwordEdt).text.toString()
                // A missing token falls back to the empty default, so login still goes ahead
                // without one.
                val fcmtoken = prefs.getString("fcmtoken", "")!!

                mAPIService.login(email, password, fcmtoken)
                    .enqueue(object : retrofit2.Callback<LoginModel> {
                        override fun onFailure(call: Call<LoginModel>?, t: Throwable?) {
                            JLog.d(TAG, "response: " + t!!.message)
                            hideProgressDialog()
                            view.showSnakbar(getString(R.string.api_error_msg))
                        }

                        override fun onResponse(
                            call: Call<LoginModel>?,
                            response: Response<LoginModel>?
                        ) {
                            hideProgressDialog()
                            JLog.e(TAG, "response!!.body()!!.message")
                            // Any code other than 200, including other 2xx codes, takes one of the
                            // failure branches below.
                            if (response?.code() == 200) {
                                JLog.e(TAG, "1")
                                view.showSnakbar(response!!.body()!!.message)
                                // The login flag and user data are saved before the data refresh
                                // and before the activity closes, so the next screen starts from a
                                // stored session.
                                PreferenceHelper.set(prefs, "is_login", true)

                                (activity as BaseActivity).setUSerData(
                                    prefs,
                                    response!!.body()!!.dataDict
                                )
                                CommonRepository(requireActivity().application).getAllDataFromServer()
                                // "sign" returns RESULT_OK to its caller, "skip" simply finishes
                                // with no result set, and any other mode opens MainActivity and
                                // then finishes.
                                if ((requireActivity() as SignUpActivity).mode == "sign") {
                                    requireActivity().setResult(Activity.RESULT_OK)
                                    requireActivity().finish()
                                } else if ((requireActivity() as SignUpActivity).mode == "skip") {
                                    requireActivity().finish()
                                } else {
                                    val intent = Intent(requireContext(), MainActivity::class.java)
                                    // If MainActivity is already in the task, the activities above
                                    // it are cleared rather than a second copy being stacked.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    startActivity(intent)
                                    requireActivity().finish()

                                }
                            } else if (response?.code() == 203) {
                                // Checked before the error body. 203 is a 2xx code, so Retrofit
                                // supplies a success body and no error body here.
                                showMessage(requireContext(), "Authentication Failed.")
                            } else {
                                // An error body carries the server's message. With no body, or one
                                // that is no such JSON (an error page), the generic API error is shown.
                                if (response?.errorBody() != null) {
                                    view.showSnakbar(runCatching { Gson().fromJson(response.errorBody()!!.string(), LoginModel::class.java) }
                                        .getOrNull()?.message ?: getString(R.string.api_error_msg))
                                } else {
                                    view.showSnakbar(getString(R.string.api_error_msg))

                                }
                            }
                        }
                    })
            }
        })

        // Both field watchers call isValid on each change and ignore its result; they only keep
        // the button styling current.
        requireView().findViewById<EditText>(R.id.emailEdt)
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
                    isValid()
                }
            })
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
                    isValid()
                }
            })

    }

    /**
     * Guest sign-up identifies the device by its uniqueId instead of credentials.
     */
    private fun signGeustUser() {
        showProgressDialog(requireContext())
        val mAPIService = APIManager.getAPIService()

        val auid = uniqueId(requireContext())
        val fcmtoken = prefs.getString("fcmtoken", "")!!
        // The call is only enqueued when guestSignup returns one, hence the safe call.
        mAPIService.guestSignup(auid!!, fcmToken = fcmtoken)
            ?.enqueue(object : retrofit2.Callback<LoginModel> {
                override fun onFailure(call: Call<LoginModel>?, t: Throwable?) {
                    JLog.d(TAG, "response: " + t!!.message)
                    hideProgressDialog()
                    // Failure snackbars here are anchored on the viewpager view looked up in this
                    // fragment's layout.
                    requireView().findViewById<ViewPager2>(R.id.viewpager)
                        .showSnakbar(getString(R.string.api_error_msg))
                }

                override fun onResponse(
                    call: Call<LoginModel>?,
                    response: Response<LoginModel>?
                ) {
                    hideProgressDialog()
                    JLog.e(TAG, "response!!.body()!!.message")
                    if (response?.code() == 200) {
                        // Logs the new user's id before the same flag and user-data storage as a
                        // normal login.
                        JLog.e(TAG, response!!.body()!!.dataDict.pkUserId.toString())
                        requireView().findViewById<ViewPager2>(R.id.viewpager)
                            .showSnakbar(response.body()!!.message)

                        PreferenceHelper.set(prefs, "is_login", true)
                        (requireActivity() as BaseActivity).setUSerData(
                            prefs,
                            response!!.body()!!.dataDict
                        )

                        // The activity just finishes, with no data refresh and no mode check,
                        // because this path only runs in "skip" mode.
                        requireActivity().finish()
                    } else {
                        // The error body is read as a LoginModel so the server's own message can
                        // be shown. string() consumes the body, so it can be read only once. A body
                        // that is no such JSON gets the generic error.
                        if (response?.errorBody() != null) {
                            val gson = Gson()
                            val loginModel = runCatching { gson.fromJson(
                                response!!.errorBody()!!.string(),
                                LoginModel::class.java
                            ) }.getOrNull()
                            requireView().findViewById<TextView>(R.id.signInAsGuest)
                                .showSnakbar(loginModel?.message ?: getString(R.string.api_error_msg))
                        } else if (response?.code() == 203) {
                            showMessage(requireContext(), "Authentication Failed.")
                        } else {
                            requireView().findViewById<TextView>(R.id.signInAsGuest)
                                .showSnakbar(getString(R.string.api_error_msg))
                        }
                    }
                }
            })

    }

    /**
     * Facebook login.
     *
     * @param mFacebookLoginUtils the m facebook login utils
     */
    fun loginWithFb(mFacebookLoginUtils: FacebookLoginUtils?) {
        // The stored "pk_user_id", 0 when absent, is sent along with the Facebook e-mail, id and
        // first name, after passing through nullSafe.
        showProgressDialog(requireContext())
        val mAPIService = APIManager.getAPIService()
        mAPIService.loginWithFb(
            mFacebookLoginUtils!!.emailAddress,
            mFacebookLoginUtils.facebookid,
            mFacebookLoginUtils.firstName,
            nullSafe(
                PreferenceHelper.get(
                    prefs,
                    "pk_user_id",
                    0
                )
            ),
            fcmToken = prefs.getString("fcmtoken", "")!!
        ).enqueue(object : retrofit2.Callback<LoginModel> {
            override fun onFailure(call: Call<LoginModel>?, t: Throwable?) {
                JLog.d(TAG, "response: " + t!!.message)
                hideProgressDialog()
                requireView().showSnakbar(getString(R.string.api_error_msg))
            }

            override fun onResponse(
                call: Call<LoginModel>?,
                response: Response<LoginModel>?
            ) {
                hideProgressDialog()
                JLog.e(TAG, "response!!.body()!!.message")
                // A 200 follows the same steps and the same mode rules as email/password sign-in.
                if (response?.code() == 200) {
                    JLog.e(TAG, "1")
                    requireView().showSnakbar(response!!.body()!!.message)
                    PreferenceHelper.set(prefs, "is_login", true)
                    (activity as BaseActivity).setUSerData(
                        prefs,
                        response!!.body()!!.dataDict
                    )
                    CommonRepository(requireActivity().application).getAllDataFromServer()

                    if ((requireActivity() as SignUpActivity).mode == "sign") {
                        requireActivity().setResult(Activity.RESULT_OK)

                        requireActivity().finish()
                    } else if ((requireActivity() as SignUpActivity).mode == "skip") {
                        requireActivity().finish()
                    } else {
                        val intent = Intent(requireContext(), MainActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                        requireActivity().finish()
                    }
                } else {
                    // Any error body gives the fixed "Username or Password is incorrect" text; the
                    // body is only logged, never parsed for the server's message.
                    if (response?.errorBody() != null) {
                        JLog.e(TAG, "error= " + response!!.errorBody())
                        requireView().showSnakbar("Username or Password is incorrect")
                    } else if (response?.code() == 203) {
                        showMessage(requireContext(), "Authentication Failed.")
                    } else {
                        requireView().showSnakbar(getString(R.string.api_error_msg))

                    }
                }
            }
        })
    }

    /**
     * Email is tested first, then password, and the first failure greys the button and returns
     * false. A valid email with a rejected password therefore still greys it through the second
     * branch. Only when both pass does the button get the primary colour and theme background.
     */
    private fun isValid(): Boolean {
        if (!requireView().findViewById<EditText>(R.id.emailEdt).text.toString().isEmailValid()) {
            requireView().findViewById<TextView>(R.id.signInTxt)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.black_trans20))

            requireView().findViewById<TextView>(R.id.signInTxt)
                .setBackgroundResource(R.drawable.light_gray_boder_radius_shape)

            return false
        } else if (!requireView().findViewById<EditText>(R.id.passwordEdt).text.toString().isPassWordValid()) {
            requireView().findViewById<TextView>(R.id.signInTxt)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.black_trans20))

            requireView().findViewById<TextView>(R.id.signInTxt)
                .setBackgroundResource(R.drawable.light_gray_boder_radius_shape)

            return false
        }
        requireView().findViewById<TextView>(R.id.signInTxt)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))

        requireView().findViewById<TextView>(R.id.signInTxt)
            .setBackgroundResource(R.drawable.theme_boder_radius_shape)

        return true
    }

    /**
     * The dialog cannot be cancelled, so it closes only through Cancel or through Submit with a
     * valid e-mail.
     */
    private fun showAddEmailDialog() {
        // Its own e-mail dialog layout, given its title, button text, hint and input type here.
        val mDialog = Dialog(requireContext(), R.style.Theme_Dialog)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and touches outside the dialog do not dismiss it.
        mDialog.setCancelable(false)
        mDialog.setContentView(R.layout.login_email_dialog_layout)

        val tvTitle = mDialog.findViewById<TextView>(R.id.tvTitle)
        val edtName = mDialog.findViewById<EditText>(R.id.edtName)
        val tvCancel = mDialog.findViewById<TextView>(R.id.cancelTxt)
        val tvDone = mDialog.findViewById<TextView>(R.id.doneTxt)

        tvTitle.text = getString(R.string.enter_email_address)
        tvDone.text = getString(R.string.submit)

        edtName.hint = getString(R.string.email_aapel_com)
        edtName.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

        tvCancel.setOnClickListener {
            mDialog.dismiss()
        }

        edtName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Recolours Submit on every keystroke to show whether the text is a valid e-mail.
            // context!! throws if the fragment has been detached while the dialog is open.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (edtName.text.toString().isEmailValid()) {
                    tvDone.setTextColor(
                        ContextCompat.getColor(
                            context!!,
                            R.color.colorPrimary
                        )
                    )
                } else {
                    tvDone.setTextColor(
                        ContextCompat.getColor(
                            context!!,
                            R.color.black_trans
                        )
                    )
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // A click with an invalid e-mail does nothing. A valid one closes the dialog first, then
        // sends the request with the text as typed.
        tvDone.setOnClickListener {
            if (edtName.text.toString().isEmailValid()) {
                mDialog.dismiss()
                forgotPassword(edtName.text.toString())
            }
        }

        mDialog.show()
    }

    /**
     * Sends the reset request for the given e-mail. A 200 shows the server's message, and errors
     * follow the same error-body, 203 and generic order as guest sign-up.
     */
    private fun forgotPassword(email: String) {
        showProgressDialog(requireContext())
        val mAPIService: APIServices
        mAPIService = APIManager.getAPIService()

        mAPIService.forgotPassword(email)
            .enqueue(object : retrofit2.Callback<UpdateModel> {
                override fun onFailure(call: Call<UpdateModel>?, t: Throwable?) {
                    JLog.d(TAG, "response: " + t!!.message)
                    hideProgressDialog()
                    requireView().showSnakbar(getString(R.string.api_error_msg))
                }

                override fun onResponse(
                    call: Call<UpdateModel>?,
                    response: Response<UpdateModel>?
                ) {
                    hideProgressDialog()
                    if (response?.code() == 200) {
                        requireView().showSnakbar(response!!.body()!!.message)
                    } else {
                        if (response?.errorBody() != null) {
                            val gson = Gson()
                            val updateModel = runCatching { gson.fromJson(
                                response!!.errorBody()!!.string(),
                                UpdateModel::class.java
                            ) }.getOrNull()
                            requireView().showSnakbar(updateModel?.message ?: getString(R.string.api_error_msg))
                        } else if (response?.code() == 203) {
                            showMessage(requireContext(), "Authentication Failed.")
                        } else {
                            requireView().showSnakbar(getString(R.string.api_error_msg))
                        }
                    }
                }
            })
    }

    /**
     * newInstance keeps the position in the arguments bundle, which the framework restores when it
     * recreates the fragment.
     */
    companion object {
        /**
         * Key under which newInstance stores the position in the arguments.
         */
        private const val POS = "pos"

        fun newInstance(pos: Int) =
            LogInFragment().apply {
                arguments = bundleOf(
                    POS to pos
                )
            }
    }
}

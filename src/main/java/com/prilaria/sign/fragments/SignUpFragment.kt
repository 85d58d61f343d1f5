/*
 * Runs the sign-up screen. Four text fields are checked again on every keystroke by isValid, which
 * only recolours the sign-up button. A click on that button checks them once more and compares the
 * two passwords before it calls the sign-up API. Guest sign-up and Facebook sign-up follow the
 * same pattern: show a progress dialog, enqueue a Retrofit call, then branch on the status code of
 * the LoginModel reply. On success the user record is saved to preferences through
 * BaseActivity.setUSerData. The host activity's mode string then decides whether to return
 * RESULT_OK, just finish, or open MainActivity. Every callback returns early once the fragment's
 * view is gone.
 */
package com.prilaria.sign.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.prilaria.sign.models.UpdateModel
import com.prilaria.sign.models.loginModels.LoginModel
import com.prilaria.sign.repository.CommonRepository
import com.prilaria.sign.utils.FacebookLoginUtils
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.booleanToInt
import com.prilaria.sign.utils.hideKeyboard
import com.prilaria.sign.utils.isEmailValid
import com.prilaria.sign.utils.isPassWordValid
import com.prilaria.sign.utils.makeLinks
import com.prilaria.sign.utils.nullSafe
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.utils.showToast
import com.prilaria.sign.utils.uniqueId
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The host must be a SignUpActivity, because onViewCreated and the callbacks cast the activity to
 * it to read mode and mFacebookLoginUtils. Any other host throws ClassCastException on that cast.
 */
class SignUpFragment : BaseFragment() {
    /**
     * Log tag for every JLog call here, taken from the runtime class's simple name.
     */
    val TAG = this::class.java.simpleName

    companion object {
        private const val POS = "pos"

        /**
         * Puts pos in the arguments bundle under POS. The framework keeps fragment arguments when
         * it re-creates the fragment, unlike constructor parameters.
         */
        fun newInstance(pos: Int): SignUpFragment {
            val frag = SignUpFragment()
            val args = bundleOf(POS to pos)
            frag.arguments = args
            return frag
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to container
     * itself; attaching here too would add it twice.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_sign_up, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // makeLinks gets each phrase paired with a listener that starts the matching settings
        // activity from this fragment's context.
        requireView().findViewById<TextView>(R.id.privacyTxt)
            .makeLinks(
                Pair(
                    "Terms of Service", View.OnClickListener {
                        startActivity(
                            Intent(
                                context,
                                TermsOfServiceActivity::class.java
                            )
                        )
                    }),
                Pair("Privacy Policy", View.OnClickListener {
                    startActivity(
                        Intent(
                            context,
                            PrivacyPolicyActivity::class.java
                        )
                    )
                })
            )


        // Read once here and captured by the sign-up callback below, so that path uses the mode as
        // it was when the view was created. The Facebook and settings callbacks read mode again
        // from the activity.
        val mode = (requireActivity() as SignUpActivity).mode
        // The guest option is wired only in "skip" mode; in any other mode the view is hidden with
        // GONE, so it also takes no layout space.
        if(mode == "skip"){
            requireView().findViewById<TextView>(R.id.signInAsGuest).setOnClickListener {
                signGeustUser()
            }
        }else{
            requireView().findViewById<TextView>(R.id.signInAsGuest).visibility = View.GONE
        }
        // loginAction fills the Facebook fields on the shared FacebookLoginUtils and then calls
        // this lambda with a success flag. Both branches end with "" as the lambda's value.
        requireView().findViewById<TextView>(R.id.fbSignUpTxt)
            .setOnClickListener {
                (activity as SignUpActivity).mFacebookLoginUtils.loginAction(true) {

                    // Only on success are emailAddress, facebookid and firstName on the utils
                    // object read by loginWithFb.
                    if (it) {
                        loginWithFb((activity as SignUpActivity).mFacebookLoginUtils)
                        JLog.e("mFacebookLoginUtils", "Error=" + it.toString())

                        ""
                    } else {
                        showSnakbar(
                            view,
                            getString(R.string.errorFacebookLoginMsg)
                        )
                        ""
                    }

                }
            }
        // isValid repaints the button and returns the same verdict the watchers compute, so a
        // click while the button looks grey does nothing beyond hiding the keyboard.
        requireView().findViewById<TextView>(R.id.signUpTxt).setOnClickListener {
            requireActivity().hideKeyboard()
            if (isValid()) {
                // Exact string comparison, so "Pass123 " and "Pass123" count as different and fall
                // to the mismatch snackbar.
                if (requireView().findViewById<EditText>(R.id.confirmPasswordEdt).text.toString()
                        .equals(requireView().findViewById<EditText>(R.id.passwordEdt).text.toString())
                ) {

                    // pk_user_id falls back to 0 when nothing is stored, and nullSafe turns a null
                    // result into a plain value. The dialog is hidden in both callbacks, before
                    // the view check, so it is dismissed even when the screen is gone.
                    showProgressDialog(requireContext())
                    // the guest flag argument is left to its default
                    APIManager.getAPIService().signUp(
                        requireView().findViewById<EditText>(R.id.nameEdt).text.toString(),
                        requireView().findViewById<EditText>(R.id.emailEdt).text.toString(),
                        requireView().findViewById<EditText>(R.id.passwordEdt).text.toString(),
                        PreferenceHelper.get(getPrefs(), "pk_user_id", 0).nullSafe(),
                        fcmToken = getPrefs().getString("fcmtoken", "")!!
                    ).enqueue(object : Callback<LoginModel> {
                        // Reached when no HTTP response arrives at all, for example when there is
                        // no network or the reply cannot be converted.
                        override fun onFailure(call: Call<LoginModel>, t: Throwable) {
                            JLog.d(TAG, "response: ${t.message}")
                            hideProgressDialog()
                            if (view == null) return
                            showSnakbar(view, getString(R.string.api_error_msg))
                        }

                        // This runs after the call returns and uses requireActivity and
                        // requireView, so it returns at once when the user has left the screen
                        // (the view is gone) meanwhile.
                        override fun onResponse(
                            call: Call<LoginModel>,
                            response: Response<LoginModel>
                        ) {
                            hideProgressDialog()
                            if (view == null) return
                            JLog.e(TAG, "response!!.body().message")

                            // Branch order matters. Retrofit fills errorBody only for non-2xx
                            // codes. A 401, say, takes the errorBody branch. A 203 is a 2xx
                            // success with a null errorBody, so it passes the first two branches
                            // and reaches its own. A 201 or 204 has no errorBody and falls to
                            // else.
                            when {
                                response.code() == 200 -> {
                                    // On a 200 the body is taken as present; its dataDict is the
                                    // user record that setUSerData saves.
                                    JLog.e(TAG, response.body()!!.dataDict.pkUserId.toString())
                                    // The login flag is written before the user data, so both are
                                    // in preferences before the activity finishes.
                                    PreferenceHelper.set(getPrefs(), "is_login", true)
                                    (requireActivity() as BaseActivity).setUSerData(
                                        getPrefs(),
                                        response.body()!!.dataDict
                                    )

                                    // "sign" hands RESULT_OK to whoever started this activity for
                                    // a result. "skip" finishes without setting a result, which
                                    // leaves the default RESULT_CANCELED.
                                    if (mode == "sign") {
                                        requireActivity().setResult(Activity.RESULT_OK)
                                        requireActivity().finish()
                                    } else if (mode == "skip") {
                                        requireActivity().finish()
                                    } else {

                                        // Any other mode opens MainActivity. With
                                        // FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in
                                        // the task, the activities above it are removed rather
                                        // than a second copy being stacked.
                                        startActivity(
                                            Intent(context, MainActivity::class.java).apply {
                                                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                            }
                                        )
                                        requireActivity().finish()
                                    }

                                }
                                // The error body is read once with string() and parsed as a
                                // LoginModel to get the server's message. A body that is no such
                                // JSON (an error page, or none) gives the generic error message.
                                response.errorBody() != null -> {
                                    val jsonObj = try {
                                        Gson().fromJson(
                                            response.errorBody()!!.string(),
                                            LoginModel::class.java
                                        )
                                    } catch (e: JsonSyntaxException) {
                                        null
                                    }
                                    // The snackbar is anchored on signInTxt rather than the root
                                    // view; the server's message is preferred when the error body
                                    // parsed.
                                    showSnakbar(
                                        requireView().findViewById(R.id.signInTxt),
                                        jsonObj?.message ?: getString(R.string.api_error_msg)
                                    )
                                }
                                // The 203 reply gets a dialog or message from the base class
                                // instead of a snackbar.
                                response.code() == 203 -> {
                                    showMessage(requireContext(), "Authentication Failed.")
                                }
                                else -> {
                                    showSnakbar(view, getString(R.string.api_error_msg))
                                }
                            }
                        }
                    })
                } else {
                    // Shown only after every field has passed isValid, so this is the single
                    // remaining reason the click can fail before the request.
                    showSnakbar(view, "Password and confirm password does not match")
                }
            }


        }

        // Each of the four watchers calls isValid on every change just to refresh the button's
        // look; the Boolean result is dropped.
        requireView().findViewById<EditText>(R.id.nameEdt)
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
        requireView().findViewById<EditText>(R.id.confirmPasswordEdt)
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
     * Signs in as a guest using the identifier that uniqueId derives from the context, plus the
     * stored FCM token.
     */
    private fun signGeustUser() {
        showProgressDialog(requireContext())
        // the second argument is left to its default
        APIManager.getAPIService().guestSignup(
            uniqueId(requireContext()),
            fcmToken = getPrefs().getString("fcmtoken", "")!!
        )?.enqueue(object : Callback<LoginModel> {
            // The snackbar anchor is the viewpager looked up inside this fragment's view.
            override fun onFailure(call: Call<LoginModel>, t: Throwable) {
                JLog.d(TAG, "response: ${t.message}")
                hideProgressDialog()
                if (view == null) return
                showSnakbar(
                    requireView().findViewById<ViewPager2>(R.id.viewpager),
                    getString(R.string.api_error_msg)
                )
            }

            override fun onResponse(
                call: Call<LoginModel>,
                response: Response<LoginModel>
            ) {
                hideProgressDialog()
                if (view == null) return
                JLog.e(TAG, "response!!.body().message")
                when {
                    // A guest sign-in saves the user the same way as a full sign-up but always
                    // just finishes. The mode is not consulted, since this path is reachable only
                    // in "skip" mode.
                    response.code() == 200 -> {
                        JLog.e(
                            TAG, response.body()!!.dataDict.pkUserId.toString()
                        )
                        PreferenceHelper.set(getPrefs(), "is_login", true)
                        (requireActivity() as BaseActivity).setUSerData(
                            getPrefs(),
                            response.body()!!.dataDict
                        )
                        requireActivity().finish()
                    }
                    // Same error-body handling as sign-up: a parseable body supplies its message,
                    // otherwise the generic error text is shown.
                    response.errorBody() != null -> {
                        val jsonObj = try {
                            Gson().fromJson(
                                response.errorBody()!!.string(),
                                LoginModel::class.java
                            )
                        } catch (e: JsonSyntaxException) {
                            null
                        }
                        showSnakbar(
                            requireView().findViewById(R.id.signInAsGuest),
                            jsonObj?.message ?: getString(R.string.api_error_msg)
                        )
                    }
                    // As in sign-up, 203 reaches this branch only because its errorBody is null.
                    response.code() == 203 -> {
                        showMessage(requireContext(), "Authentication Failed.")
                    }
                    else -> {
                        showSnakbar(
                            requireView().findViewById(R.id.signInAsGuest),
                            getString(R.string.api_error_msg)
                        )
                    }
                }

            }


        })
    }

    /**
     * Sends the Facebook email, id and first name along with the stored pk_user_id, which defaults
     * to 0, and the FCM token. It must run after loginAction has filled those fields.
     */
    public fun loginWithFb(mFacebookLoginUtils: FacebookLoginUtils) {
        showProgressDialog(requireContext())
        // the guest flag argument is left to its default
        APIManager.getAPIService().loginWithFb(
            mFacebookLoginUtils.emailAddress,
            mFacebookLoginUtils.facebookid,
            mFacebookLoginUtils.firstName,
            PreferenceHelper.get(
                getPrefs(),
                "pk_user_id",
                0
            ).nullSafe(),
            fcmToken = getPrefs().getString("fcmtoken", "")!!
        ).enqueue(object : Callback<LoginModel> {
            // Same failure handling as the other calls, with the snackbar on the fragment's root
            // view.
            override fun onFailure(call: Call<LoginModel>, t: Throwable) {
                JLog.d(TAG, "response: ${t.message}")
                hideProgressDialog()
                if (view == null) return
                showSnakbar(view!!, getString(R.string.api_error_msg))
            }

            override fun onResponse(
                call: Call<LoginModel>,
                response: Response<LoginModel>
            ) {
                hideProgressDialog()
                // The user may have left the screen meanwhile; then the view and activity are gone.
                if (view == null) return
                JLog.e(TAG, "response!!.body().message")
                when {
                    // Unlike the email path, success first shows the server's message. After
                    // saving the user, it builds a CommonRepository on the application and calls
                    // getAllDataFromServer before leaving the screen.
                    response.code() == 200 -> {
                        JLog.e(TAG, "1")
                        showSnakbar(view!!, response.body()!!.message)
                        PreferenceHelper.set(getPrefs(), "is_login", true)
                        (activity as BaseActivity).setUSerData(getPrefs(), response.body()!!.dataDict)
                        val localRepository = CommonRepository(activity!!.application)
                        localRepository.getAllDataFromServer()
                        // Mode is read again from the host activity here, giving the same three
                        // outcomes as the email sign-up.
                        if ((requireActivity() as SignUpActivity).mode == "sign") {
                            activity!!.setResult(Activity.RESULT_OK)
                            activity!!.finish()
                        } else if ((requireActivity() as SignUpActivity).mode == "skip") {
                            activity!!.finish()
                        } else {
                            startActivity(
                                Intent(requireContext(), MainActivity::class.java).apply {
                                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                }
                            )
                            requireActivity().finish()
                        }
                    }
                    // The error body is not parsed on this path; any error status shows the fixed
                    // credentials message.
                    response.errorBody() != null -> {
                        JLog.e(TAG, "error= ${response.errorBody()!!}")
                        showSnakbar(
                            view!!,
                            "Username or Password is incorrect"
                        )
                    }
                    // Only a 203 with no error body reaches this branch, as in the other calls.
                    response.code() == 203 -> {
                        showMessage(requireContext(), "Authentication Failed.")
                    }
                    else -> {
                        showSnakbar(view!!, getString(R.string.api_error_msg))
                    }
                }

            }


        })
    }


    /**
     * Uploads the settings stored in preferences. Boolean flags go through booleanToInt; a missing
     * forward-copy flag becomes false and is sent as 0. The token defaults to "0", pk_user_id and
     * ink_color to 0, and the text fields to "". No progress dialog is shown, so the callbacks do
     * not hide one.
     */
    fun updateUserData() {
        APIManager.getAPIService().updateAppSettings(
            PreferenceHelper.get(getPrefs(), "auth_token", "0")!!,
            PreferenceHelper.get(getPrefs(), "pk_user_id", 0).nullSafe(),
            PreferenceHelper.get(
                getPrefs(),
                "is_forward_copy_enabled",
                false
            ).nullSafe().booleanToInt(),
            PreferenceHelper.get(getPrefs(), "is_email_copy_enabled", false)
                .nullSafe().booleanToInt(),
            PreferenceHelper.get(getPrefs(), "copy_email", "").nullSafe(),
            PreferenceHelper.get(getPrefs(), "forward_email", "").nullSafe(),
            PreferenceHelper.get(
                getPrefs(),
                "ink_color",
                0
            ).nullSafe(),
            PreferenceHelper.get(getPrefs(), "text_format", "").nullSafe(),
            PreferenceHelper.get(getPrefs(), "date_format", "").nullSafe().toString(),
            PreferenceHelper.get(getPrefs(), "is_passcode_enabled", false).nullSafe()
                .booleanToInt(),
            PreferenceHelper.get(getPrefs(), "is_touch_id_enabled", false).nullSafe()
                .booleanToInt(),
            PreferenceHelper.get(getPrefs(), "passcode", "").nullSafe()
        )
            .enqueue(object : Callback<UpdateModel> {
                // The toast needs a context, so it comes after the view check like the response
                // path.
                override fun onFailure(call: Call<UpdateModel>, t: Throwable) {
                    JLog.d(TAG, "response: ${t.message}")
                    if (view == null) return
                    showToast(context!!, getString(R.string.api_error_msg))
                }

                override fun onResponse(
                    call: Call<UpdateModel>,
                    response: Response<UpdateModel>
                ) {
                    if (view == null) return
                    when {
                        // A 200 uses the same three-way mode handling as the Facebook path,
                        // reading mode from the activity again.
                        response.code() == 200 -> {
                            if ((requireActivity() as SignUpActivity).mode == "sign") {
                                activity!!.setResult(Activity.RESULT_OK)
                                activity!!.finish()
                            } else if ((requireActivity() as SignUpActivity).mode == "skip") {
                                activity!!.finish()
                            } else {
                                startActivity(
                                    Intent(requireContext(), MainActivity::class.java).apply {
                                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    }
                                )
                                requireActivity().finish()
                            }

                        }
                        // Parsed as UpdateModel, not LoginModel, because this call returns update
                        // results. A body that is no such JSON gives the generic error message.
                        response.errorBody() != null -> {
                            val jsonObj = try {
                                Gson().fromJson(
                                    response.errorBody()!!.string(),
                                    UpdateModel::class.java
                                )
                            } catch (e: JsonSyntaxException) {
                                null
                            }
                            showToast(context!!, jsonObj?.message ?: getString(R.string.api_error_msg))
                        }
                        // As elsewhere, 203 gets here only because a 2xx reply carries no
                        // errorBody.
                        response.code() == 203 -> {
                            showMessage(requireContext(), "Authentication Failed.")
                        }
                        else -> {
                            JLog.d(TAG, "response: ")
                            showToast(context!!, getString(R.string.api_error_msg))
                        }
                    }

                }
            })
    }

    /**
     * Builds the same settings as a string map. The forward and email copy flags become "1" or "0"
     * through booleanToInt. The passcode and touch-id flags use the Boolean's own text, so an
     * enabled passcode is stored as "true".
     */
    private fun getSettingParam(): Map<String, String> {
        val param = mutableMapOf<String, String>()

        param["pk_user_id"] = PreferenceHelper.get(
            getPrefs(),
            "pk_user_id",
            0
        ).nullSafe().toString()
        param["is_forward_copy_enabled"] = PreferenceHelper.get(
            getPrefs(),
            "is_forward_copy_enabled",
            false
        ).nullSafe().booleanToInt().toString()
        param["is_email_copy_enabled"] = PreferenceHelper.get(
            getPrefs(),
            "is_email_copy_enabled",
            false
        ).nullSafe().booleanToInt().toString()
        param["copy_email"] = PreferenceHelper.get(getPrefs(), "copy_email", "").nullSafe()
        param["forward_email"] =
            PreferenceHelper.get(getPrefs(), "forward_email", "").nullSafe()
        param["ink_color"] = PreferenceHelper.get(
            getPrefs(),
            "ink_color",
            0
        ).nullSafe().toString()
        param["text_format"] =
            PreferenceHelper.get(getPrefs(), "text_format", "").nullSafe().toString()
        param["date_format"] =
            PreferenceHelper.get(getPrefs(), "date_format", "").nullSafe().toString()
        param["is_passcode_enabled"] = PreferenceHelper.get(
            getPrefs(),
            "is_passcode_enabled",
            false
        ).nullSafe().toString()
        param["is_touch_id_enabled"] = PreferenceHelper.get(
            getPrefs(),
            "is_touch_id_enabled",
            false
        ).nullSafe().toString()
        param["passcode"] = PreferenceHelper.get(getPrefs(), "passcode", "").nullSafe()
        return param
    }


    /**
     * Checks the fields in a fixed order and stops at the first failure. Each failure greys the
     * button with the faint colour and light border, then returns false. Example: a name of "   "
     * is blank, so the email and passwords are not examined. The confirm field is only checked
     * against the password rules here; matching it to the password happens on click.
     */
    private fun isValid(): Boolean {
        if (requireView().findViewById<EditText>(R.id.nameEdt).text.isBlank()) {
            requireView().findViewById<TextView>(R.id.signUpTxt).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.black_trans20
                )
            )
            requireView().findViewById<TextView>(R.id.signUpTxt)
                .setBackgroundResource(R.drawable.light_gray_boder_radius_shape)
            return false
        }


        // isEmailValid decides the email; a blank name has already returned before this point.
        if (!requireView().findViewById<EditText>(R.id.emailEdt).text.toString().isEmailValid()) {
            requireView().findViewById<TextView>(R.id.signUpTxt).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.black_trans20
                )
            )
            requireView().findViewById<TextView>(R.id.signUpTxt)
                .setBackgroundResource(R.drawable.light_gray_boder_radius_shape)
            return false
        }

        if (!(requireView().findViewById<EditText>(R.id.passwordEdt).text.toString()
                .isPassWordValid())
        ) {
            requireView().findViewById<TextView>(R.id.signUpTxt).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.black_trans20
                )
            )

            requireView().findViewById<TextView>(R.id.signUpTxt)
                .setBackgroundResource(R.drawable.light_gray_boder_radius_shape)
            return false
        }
        // The confirm field must pass the same password rule on its own, even before it matches.
        if (!(requireView().findViewById<EditText>(R.id.confirmPasswordEdt).text.toString()
                .isPassWordValid())
        ) {
            requireView().findViewById<TextView>(R.id.signUpTxt).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.black_trans20
                )
            )
            requireView().findViewById<TextView>(R.id.signUpTxt)
                .setBackgroundResource(R.drawable.light_gray_boder_radius_shape)
            return false
        }
        // Reached only when all four checks pass; primary colour and the theme border mark the
        // button as ready.
        requireView().findViewById<TextView>(R.id.signUpTxt)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
        requireView().findViewById<TextView>(R.id.signUpTxt)
            .setBackgroundResource(R.drawable.theme_boder_radius_shape)

        return true
    }
}

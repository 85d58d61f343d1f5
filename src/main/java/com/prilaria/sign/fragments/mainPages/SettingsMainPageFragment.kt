/*
 * Shows the settings page, where each option row opens its own screen, and runs logout. Account
 * and advanced options send guest users to sign-up instead. Logout asks for confirmation, calls
 * the logout API with the stored token and user id, and on a 200 wipes two database tables and the
 * preferences, keeping only the push token. It then signs in a fresh guest and restarts
 * MainActivity. The progress dialog opened by logout is hidden either by logout's own error
 * branches or by the guest sign-up callbacks, so those two calls form one chain.
 */
package com.prilaria.sign.fragments.mainPages

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.prilaria.sign.R
import com.prilaria.sign.activity.BaseActivity
import com.prilaria.sign.activity.MainActivity
import com.prilaria.sign.activity.SignUpActivity
import com.prilaria.sign.activity.settings.AdvanceActivity
import com.prilaria.sign.activity.settings.BuyMoreActivity
import com.prilaria.sign.activity.settings.LoginCloudStorageActivity
import com.prilaria.sign.activity.settings.MyAccountActivity
import com.prilaria.sign.activity.settings.PasscodeActivity
import com.prilaria.sign.activity.settings.PrivacyPolicyActivity
import com.prilaria.sign.activity.settings.TermsOfServiceActivity
import com.prilaria.sign.activity.settings.TextFormatActivity
import com.prilaria.sign.apiHelper.APIManager
import com.prilaria.sign.dbhelper.MyDataBase
import com.prilaria.sign.fragments.BaseFragment
import com.prilaria.sign.models.UpdateModel
import com.prilaria.sign.models.loginModels.LoginModel
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.confirmationDialog
import com.prilaria.sign.utils.nullSafe
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.utils.uniqueId
import com.prilaria.sign.widgets.OptionSetting
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SettingsMainPageFragment : BaseFragment() {
    /**
     * Tag for the log lines written by both network callbacks.
     */
    private val TAG = javaClass.simpleName
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The layout is inflated unattached; onViewCreated then finds every option row in it by
        // id.
        return inflater.inflate(R.layout.fragment_settings_main_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The "is_guest" default is false, so when the preference was never written the user is
        // treated as registered and the account screen opens.
        view.findViewById<OptionSetting>(R.id.myAccountOp).setOnClickListener {
            if (!PreferenceHelper.get(getPrefs(), "is_guest", false).nullSafe()) {
                startActivity(
                    Intent(
                        context,
                        MyAccountActivity::class.java
                    )
                )
            } else {
                startActivity(
                    Intent(
                        context,
                        SignUpActivity::class.java
                    )
                )
            }
        }
        view.findViewById<OptionSetting>(R.id.passcodeOp).setOnClickListener {
            startActivity(
                Intent(
                    context,
                    PasscodeActivity::class.java
                )
            )
        }

        view.findViewById<OptionSetting>(R.id.cloudeStorageOp).setOnClickListener {
            startActivity(
                Intent(
                    context,
                    LoginCloudStorageActivity::class.java
                )
            )
        }
        view.findViewById<OptionSetting>(R.id.textFormatOp).setOnClickListener {
            startActivity(
                Intent(
                    context,
                    TextFormatActivity::class.java
                )
            )
        }
        // Same guest rule as the account row: only a non-guest reaches the advanced screen.
        view.findViewById<OptionSetting>(R.id.advanceOp).setOnClickListener {
            if (!PreferenceHelper.get(getPrefs(), "is_guest", false).nullSafe()) {
                startActivity(
                    Intent(
                        context,
                        AdvanceActivity::class.java
                    )
                )
            } else {
                startActivity(
                    Intent(
                        context,
                        SignUpActivity::class.java
                    )
                )
            }
        }
        view.findViewById<OptionSetting>(R.id.buyMoreOp).setOnClickListener {
            startActivity(
                Intent(
                    context,
                    BuyMoreActivity::class.java
                )
            )
        }
        view.findViewById<OptionSetting>(R.id.privacyTxt).setOnClickListener {
            startActivity(
                Intent(
                    context,
                    PrivacyPolicyActivity::class.java
                )
            )
        }
        view.findViewById<OptionSetting>(R.id.tvTermsOfUse).setOnClickListener {
            startActivity(
                Intent(
                    context,
                    TermsOfServiceActivity::class.java
                )
            )
        }
        view.findViewById<OptionSetting>(R.id.logoutTxt).setOnClickListener {
            // The dialog's callback passes true only on confirmation; any other answer leaves the
            // session untouched.
            confirmationDialog(requireContext(), getString(R.string.are_you_sure_you_want_to_log_out)) {
                if (it)
                logout()
            }
        }
        view.findViewById<OptionSetting>(R.id.rateUsOp).setOnClickListener {
            val packageName = requireActivity().packageName
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$packageName")
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    )
                )
            }
        }
    }

    /**
     * Ends the server session and replaces it with a guest one; success continues in
     * signInGuestUser, which hides the progress dialog opened here.
     */
    private fun logout() {
        showProgressDialog(requireContext())
        run {
            val apiService = APIManager.getAPIService()
            // When nothing is stored, the request still goes out with the token "0" and user id 0.
            apiService.logout(
                PreferenceHelper.get(getPrefs(), "auth_token", "0")!!,
                PreferenceHelper.get(getPrefs(), "pk_user_id", 0).nullSafe()
            )
                .enqueue(object : Callback<UpdateModel> {
                    override fun onFailure(call: Call<UpdateModel>, t: Throwable) {
                        JLog.d(TAG, "response: " + t.message)
                        hideProgressDialog()
                        // The dialog is hidden before the view check, so it closes even when the
                        // screen is gone.
                        if (view == null) return
                        showSnakbar(view!!, getString(R.string.api_error_msg))
                    }

                    override fun onResponse(
                        call: Call<UpdateModel>,
                        response: Response<UpdateModel>?
                    ) {
                        // The screen may be gone by the time the answer comes (the phone turned);
                        // then nothing is left to show it on.
                        if (view == null) return
                        if (response != null && response.code() == 200) {
                            // The database deletes and the preference wipe run on a new plain
                            // thread, and the guest sign-up is started from that same thread.
                            Thread {
                                val instance = MyDataBase.getInstance(activity!!.application)
                                instance.commoneDao().deleteUploadImageDao()
                                instance.commoneDao().deleteGetDocument()
                                // The push token outlives the wipe: the guest sign-up sends it.
                                val fcmtoken = getPrefs().getString("fcmtoken", "")
                                // SharedPreferences.Editor applies clear() before the puts in the
                                // same edit, so every key, including the auth token, "is_login"
                                // and "is_guest", is removed while "fcmtoken" survives.
                                PreferenceHelper.customPrefs(context!!).edit().clear().putString("fcmtoken", fcmtoken).apply()
                                signInGuestUser()

                            }.start()
                        } else if (response?.errorBody() != null) {
                            hideProgressDialog()
                            // A body that is no such JSON (an error page, or none) gives the
                            // generic error message.
                            val updateModel = try {
                                Gson().fromJson(
                                    response.errorBody()!!.string(),
                                    UpdateModel::class.java
                                )
                            } catch (e: JsonSyntaxException) {
                                null
                            }
                            showSnakbar(view!!, updateModel?.message ?: getString(R.string.api_error_msg))
                        } else {
                            // A 203 counts as success in Retrofit, so it has no error body and
                            // falls through to this branch. Any other 2xx code besides 200 gets
                            // the generic message.
                            if (response != null && response.code() == 203){
                                hideProgressDialog()
                                showMessage(requireContext(),"Authentication Failed.")
                            }
                            else{
                                hideProgressDialog()
                                showSnakbar(view!!, getString(R.string.api_error_msg))
                            }

                        }
                    }
                })
        }
    }

    /**
     * Registers a guest account keyed by this device's uniqueId and the push token kept through
     * the wipe, then opens the main screen signed in as that guest.
     */
    private fun signInGuestUser() {
        val apiService = APIManager.getAPIService()
        apiService.guestSignup(
            requireContext().uniqueId(),
            fcmToken = getPrefs().getString("fcmtoken", "")!!
        )
            .enqueue(object : Callback<LoginModel> {
                override fun onFailure(call: Call<LoginModel>, t: Throwable) {
                    JLog.d(TAG, "response: " + t.message)
                    hideProgressDialog()
                    if (view == null) return
                    showSnakbar(view!!, getString(R.string.api_error_msg))
                }

                override fun onResponse(call: Call<LoginModel>, response: Response<LoginModel>?) {
                    // Closes the dialog opened by logout on every answer, before the view check
                    // can return early.
                    hideProgressDialog()
                    if (view == null) return
                    JLog.e(TAG, "response!!.body().message")
                    if (response != null && response.code() == 200) {
                        JLog.e(TAG, response.body()!!.dataDict.pkUserId.toString())
                        // "is_login" is set here, and setUSerData then stores the fields of the
                        // returned dataDict through the same preferences.
                        PreferenceHelper.set(getPrefs(), "is_login", true)
                        (activity as BaseActivity).setUSerData(
                            getPrefs(),
                            response.body()!!.dataDict
                        )
                        // MainActivity is started and the current activity finished, so the app
                        // rebuilds with the guest session and this fragment does not stay on the
                        // back stack.
                        startActivity(
                            Intent(
                                context,
                                MainActivity::class.java
                            )
                        )
                        activity!!.finish()
                    } else if (response?.errorBody() != null) {
                        // The error body is read through Gson as a LoginModel to get the server's
                        // message; a body that is no such JSON gives the generic error message.
                        val loginModel = try {
                            Gson().fromJson(
                                response.errorBody()!!.string(),
                                LoginModel::class.java
                            )
                        } catch (e: JsonSyntaxException) {
                            null
                        }
                        showSnakbar(view!!, loginModel?.message ?: getString(R.string.api_error_msg))

                    } else {
                        // As in logout, a 203 has no error body and ends up here. It shows a
                        // message rather than a snackbar.
                        if (response != null && response.code() == 203){
                            showMessage(requireContext(),"Authentication Failed.")
                        }
                        else{
                            showSnakbar(view!!, getString(R.string.api_error_msg))
                        }
                    }
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the row updates after returning from sign-up or account
        // screens. It is visible only when "is_login" is true and "is_guest" is false, e.g.
        // is_login true with is_guest true gives GONE, and an empty preference file also gives
        // GONE.
        if (PreferenceHelper.get(getPrefs(), "is_login", false).nullSafe() && !PreferenceHelper.get(getPrefs(), "is_guest", false).nullSafe()) {
            requireView().findViewById<OptionSetting>(R.id.logoutTxt).visibility = View.VISIBLE
        } else {
            requireView().findViewById<OptionSetting>(R.id.logoutTxt).visibility = View.GONE
        }
    }

    companion object {
        private const val POS = "pos"
        /**
         * Builds the fragment with the position stored under the "pos" key in its arguments
         * bundle.
         */
        fun newInstance(pos: Int): SettingsMainPageFragment {
            val fragment = SettingsMainPageFragment()
            fragment.arguments = bundleOf(POS to pos)
            return fragment
        }
    }
}

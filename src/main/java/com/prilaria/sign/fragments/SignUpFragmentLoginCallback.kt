/*
 * Handles the server's reply to a login request made from SignUpFragment. A 200 reply saves the
 * user's session fields into the fragment's preferences, starts a data fetch and lets the fragment
 * refresh. Any other reply or a network failure hides the progress dialog and shows a message,
 * taken from the error body when it parses, else a fixed text.
 */
package com.prilaria.sign.fragments

import android.util.Log
import android.view.View
import com.prilaria.sign.R
import com.prilaria.sign.models.loginModels.LoginModel
import com.prilaria.sign.repository.CommonRepository
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.intToBoolean
import com.prilaria.sign.utils.showSnakbar
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignUpFragmentLoginCallback (private val fragment: SignUpFragment, private val view: View) : Callback<LoginModel> {

    override fun onFailure(call: Call<LoginModel>?, t: Throwable?) {
        JLog.d(fragment.TAG, "response: " + t!!.message)
        fragment.hideProgressDialog()
        // The dialog is hidden before this check, so it closes even when the screen has gone.
        if (fragment.view == null) return
        view.showSnakbar(fragment.getString(R.string.api_error_msg))
    }

    override fun onResponse(call: Call<LoginModel>?, response: Response<LoginModel>?) {
        // The user may have left the screen meanwhile; then the fragment's view and activity are gone.
        if (fragment.view == null) return
        // Only 200 counts as success; a 201, for example, has no error body and is not 203, so it
        // lands in the last branch with the generic error.
        if (response != null && response.code() == 200) {
            Log.e(fragment.TAG, "1")
            view.showSnakbar(response.body()!!.message)
            PreferenceHelper.set(fragment.getPrefs(),"is_login",true)
            // Every field read here uses body()!!, so an empty 200 reply throws.
            PreferenceHelper.set(fragment.getPrefs(),"pk_user_id", response.body()!!.dataDict.pkUserId)
            PreferenceHelper.set(fragment.getPrefs(),"auth_token", response.body()!!.dataDict.authToken)
            PreferenceHelper.set(fragment.getPrefs(),"name", response.body()!!.dataDict.name)
            PreferenceHelper.set(fragment.getPrefs(),"email", response.body()!!.dataDict.email)
            PreferenceHelper.set(fragment.getPrefs(),"copy_email", response.body()!!.dataDict.copyEmail)
            PreferenceHelper.set(fragment.getPrefs(),"is_fb_user", response.body()!!.dataDict.isFbUser)
            PreferenceHelper.set(fragment.getPrefs(),"is_fb_signup", response.body()!!.dataDict.isFbSignup)
            // The server sends isGuest as an Int; it is stored after conversion with intToBoolean.
            PreferenceHelper.set(fragment.getPrefs(),"is_guest",response.body()!!.dataDict.isGuest.intToBoolean())
            // Runs after the auth token and user id are written; activity!! throws if the fragment
            // is detached.
            CommonRepository(fragment.activity!!.application).getAllDataFromServer()
            fragment.updateUserData()
        } else {
            // Retrofit fills errorBody only for non-2xx codes, so a 203 passes this test and
            // reaches the 203 branch below.
            if (response?.errorBody() != null) {
                fragment.hideProgressDialog()
                Log.e(fragment.TAG, "2")
                // A body that is no such JSON (an error page, or none) gives the generic error message.
                val msg = try {
                    Gson().fromJson(response.errorBody()!!.string(), LoginModel::class.java)
                } catch (e: JsonSyntaxException) {
                    null
                }
                view.showSnakbar(msg?.message ?: fragment.getString(R.string.api_error_msg))
            } else if (response != null && response.code() == 203) {
                fragment.hideProgressDialog()
                fragment.showMessage(fragment.requireContext(), "Authentication Failed.")
            } else if (response != null && response.code() == 203) {
                fragment.showMessage(fragment.requireContext(), "Authentication Failed.")
            } else {
                fragment.hideProgressDialog()
                view.showSnakbar(fragment.getString(R.string.api_error_msg))
            }
        }

    }
}

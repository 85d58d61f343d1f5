/*
 * Bridges Facebook login events to SignUpFragment. Only a details callback starts the app's own
 * login, through the fragment and the host activity's Facebook helper; success, cancel and error
 * are logged, and the last two then run the interface's default handling.
 */
package com.prilaria.sign.fragments

import android.os.Bundle
import android.util.Log
import com.prilaria.sign.activity.SignUpActivity
import com.prilaria.sign.utils.FacebookLoginUtils
import com.facebook.FacebookException
import com.facebook.login.LoginResult

class SignUpFragmentFacebookCallback(private val fragment: SignUpFragment) : FacebookLoginUtils.FacebookLoginCallBacks {

    override fun onSuccess(loginResult: LoginResult) {
        Log.e(fragment.TAG, "sucess" + loginResult)
    }

    override fun onGetDetails(bundle: Bundle) {
        super.onGetDetails(bundle)
        // The cast requires the fragment to sit in a SignUpActivity, else it throws
        // ClassCastException.
        fragment.loginWithFb((fragment.activity as SignUpActivity).mFacebookLoginUtils)
    }

    override fun onCancel() {
        Log.e(fragment.TAG, "onCancel")
        super.onCancel()
    }

    override fun onError(exception: FacebookException) {
        Log.e(fragment.TAG, "onError" + exception.localizedMessage)
        super.onError(exception)
    }
}

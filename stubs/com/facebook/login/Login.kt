// Stand-in for the Facebook login SDK: logging in opens the stand-in sign-in screen (standin.SignInActivity),
// where the user allows (success) or cancels; its answer reaches the callback through CallbackManager.
package com.facebook.login

import android.app.Activity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import standin.SignInActivity

class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {
    fun logOut() = SignInActivity.signOut(SERVICE)

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) =
        activity.startActivityForResult(SignInActivity.intent(activity, SERVICE), REQUEST_CODE)

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        callbackManager.callback = callback
    }

    companion object {
        const val SERVICE = "Facebook"
        const val REQUEST_CODE = 64206
        private val instance = LoginManager()
        @JvmStatic fun getInstance() = instance
    }
}

// Stand-in for the Dropbox Android auth: linking opens the stand-in sign-in screen (standin.SignInActivity);
// once the user allowed it, the token and account it made are answered here.
package com.dropbox.core.android

import android.content.Context
import standin.SignInActivity

object Auth {
    private const val SERVICE = "Dropbox"

    @JvmStatic fun startOAuth2Authentication(context: Context?, appKey: String?) = context!!.startActivity(SignInActivity.intent(context, SERVICE))

    @JvmStatic fun getOAuth2Token() = SignInActivity.token(SERVICE)

    @JvmStatic fun getUid() = SignInActivity.account(SERVICE)
}

// Stand-in for google-api-client-android's account credential: names the signed-in account; the
// stand-in Drive client asks no token of it, so its auth never needs the user again.
package com.google.api.client.googleapis.extensions.android.gms.auth

import android.accounts.Account
import android.content.Context
import android.content.Intent
import java.io.IOException

class GoogleAccountCredential private constructor() {
    var selectedAccount: Account? = null

    companion object {
        @JvmStatic fun usingOAuth2(context: Context, scopes: Collection<String>) = GoogleAccountCredential()
    }
}

class UserRecoverableAuthIOException(val intent: Intent) : IOException()

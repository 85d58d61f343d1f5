// Stand-in for Google Sign-In (play-services-auth): no Google server can be reached here. The sign-in
// intent opens the stand-in sign-in screen (standin.SignInActivity); an allowed sign-in grants the
// requested scopes and stays the last signed-in account until signOut().
package com.google.android.gms.auth.api.signin

import android.accounts.Account
import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import standin.SignInActivity

private const val SERVICE = "Google"
private const val SCOPES = "scopes"

class GoogleSignInOptions private constructor(internal val scopes: Set<Scope>) {
    class Builder(options: GoogleSignInOptions) {
        private val scopes = HashSet(options.scopes)
        fun requestScopes(scope: Scope, vararg scopes: Scope) = apply { this.scopes += scope; this.scopes += scopes }
        fun requestEmail() = this
        fun requestProfile() = this
        fun build() = GoogleSignInOptions(scopes)
    }

    companion object {
        @JvmField val DEFAULT_SIGN_IN = GoogleSignInOptions(emptySet())
    }
}

class GoogleSignInAccount internal constructor(email: String, val grantedScopes: Set<Scope>) {
    val account = Account(email, "com.google")
    val displayName = email
}

class GoogleSignInClient internal constructor(private val activity: Activity, private val options: GoogleSignInOptions) {
    val signInIntent: Intent
        get() = SignInActivity.intent(activity, SERVICE).putStringArrayListExtra(SCOPES, ArrayList(options.scopes.map { it.scopeUri }))

    fun signOut() = Task.call { SignInActivity.signOut(SERVICE) }
}

object GoogleSignIn {
    @JvmStatic fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient(activity, options)

    /** The account of an allowed sign-in screen's answer; fails for any other intent. */
    @JvmStatic fun getSignedInAccountFromIntent(data: Intent?) = Task.call {
        val scopes = data!!.getStringArrayListExtra(SCOPES)!!.toSet()
        SignInActivity.prefs().edit().putStringSet("$SERVICE.$SCOPES", scopes).apply()
        GoogleSignInAccount(data.getStringExtra(SignInActivity.ACCOUNT)!!, scopes.map(::Scope).toSet())
    }

    @JvmStatic fun getLastSignedInAccount(context: Context) = SignInActivity.account(SERVICE)?.let { email ->
        GoogleSignInAccount(email, SignInActivity.prefs().getStringSet("$SERVICE.$SCOPES", emptySet())!!.map(::Scope).toSet())
    }
}

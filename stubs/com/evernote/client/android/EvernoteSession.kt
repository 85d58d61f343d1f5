// Stand-in for the Evernote Android SDK session: no Evernote server can be reached here. Signing in goes
// through the stand-in sign-in screen (see login.EvernoteLoginFragment); the session is logged in while
// that account is kept.
package com.evernote.client.android

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.evernote.client.android.asyncclient.EvernoteClientFactory
import com.evernote.client.android.login.EvernoteLoginFragment
import standin.SignInActivity

class EvernoteSession private constructor() {
    enum class EvernoteService { SANDBOX, PRODUCTION }

    class Builder(context: Context) {
        fun setEvernoteService(service: EvernoteService) = this
        fun setSupportAppLinkedNotebooks(support: Boolean) = this
        fun setForceAuthenticationInThirdPartyApp(force: Boolean) = this
        fun build(consumerKey: String, consumerSecret: String) = EvernoteSession()
    }

    val isLoggedIn get() = SignInActivity.account(SERVICE) != null

    /** The note store of the signed-in account; throws IllegalStateException when not logged in. */
    val evernoteClientFactory: EvernoteClientFactory
        get() {
            check(isLoggedIn) { "Not logged in to Evernote" }
            return EvernoteClientFactory()
        }

    /** Signs in; the result goes to [activity], an EvernoteLoginFragment.ResultCallback. */
    fun authenticate(activity: FragmentActivity?) {
        activity!!.supportFragmentManager.beginTransaction().add(EvernoteLoginFragment(), null).commit()
    }

    fun logOut() = SignInActivity.signOut(SERVICE)

    fun asSingleton() = apply { instance = this }

    companion object {
        internal const val SERVICE = "Evernote"
        private var instance: EvernoteSession? = null
        @JvmStatic fun getInstance() = instance!!
    }
}

// Stand-in for the Dropbox users API: the current account is the one signed in on the stand-in sign-in screen.
package com.dropbox.core.v2.users

import standin.SignInActivity

class FullAccount(val email: String?)

class DbxUserUsersRequests internal constructor() {
    val currentAccount get() = FullAccount(SignInActivity.account("Dropbox"))
}

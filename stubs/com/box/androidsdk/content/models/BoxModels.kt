// Stand-in for the Box SDK models: the session's account comes from the stand-in sign-in screen
// (standin.SignInActivity); folders and files are those of this machine's Box folder.
package com.box.androidsdk.content.models

import android.content.Context
import java.io.File
import java.io.Serializable
import standin.Cloud
import standin.SignInActivity

private const val SERVICE = "Box"

class BoxSession(context: Context?) {
    val userId get() = SignInActivity.account(SERVICE)

    fun authenticate(context: Context?) = context!!.startActivity(SignInActivity.intent(context, SERVICE))

    fun logout() = SignInActivity.signOut(SERVICE)
}

class BoxFolder private constructor(val id: String, val name: String) {
    val file get() = if (id == "0") Cloud.dir("box") else File(Cloud.dir("box"), id)

    companion object {
        @JvmStatic fun createFromIdAndName(id: String, name: String) = BoxFolder(id, name)
    }
}

class BoxFile(val id: String, val name: String) : Serializable

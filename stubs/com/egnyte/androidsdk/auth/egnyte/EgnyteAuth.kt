// Stand-in for the Egnyte SDK's auth: EgnyteAuthActivity is the stand-in sign-in screen, where the user
// allows (a new token) or cancels; the token is kept in the app's SharedPreferences by the helper.
package com.egnyte.androidsdk.auth.egnyte

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import standin.SignInActivity

class AuthFailedException(message: String) : Exception(message)

class EgnyteAuthRequest private constructor(val apiKey: String) : Serializable {
    class Builder(private val apiKey: String, sharedSecret: String) {
        fun build() = EgnyteAuthRequest(apiKey)
    }
}

class EgnyteAuthResult(val accessToken: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(accessToken)

    companion object CREATOR : Parcelable.Creator<EgnyteAuthResult> {
        override fun createFromParcel(source: Parcel) = EgnyteAuthResult(source.readString()!!)
        override fun newArray(size: Int) = arrayOfNulls<EgnyteAuthResult>(size)
    }
}

class EgnyteAuthActivity : SignInActivity() {
    override val service = "Egnyte"
}

object EgnyteAuth {
    /** The result of an allowed sign-in; null if the user cancelled. */
    @JvmStatic fun parseResult(resultCode: Int, data: Intent?) =
        if (resultCode == Activity.RESULT_OK) EgnyteAuthResult(data!!.getStringExtra(SignInActivity.TOKEN)!!) else null
}

object EgnyteAuthResponseHelper {
    private fun prefs(context: Context?) = context!!.getSharedPreferences("egnyte_auth", Context.MODE_PRIVATE)

    @JvmStatic fun loadFromPrefs(context: Context?) = prefs(context).getString("token", null)?.let(::EgnyteAuthResult)

    @JvmStatic fun saveIntoPrefs(result: EgnyteAuthResult, context: Context?) = prefs(context).edit().putString("token", result.accessToken).apply()

    @JvmStatic fun logout(context: Context?) = prefs(context).edit().clear().apply()
}

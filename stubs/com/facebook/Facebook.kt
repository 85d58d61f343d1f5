// Stand-in for the Facebook SDK core: no Facebook server can be reached here. The access token is the
// one the stand-in sign-in screen made (see com.facebook.login.LoginManager); Graph requests answer
// from that signed-in account: "me" gives its id, first name and e-mail, other paths an empty data list.
package com.facebook

import android.content.Context
import android.content.Intent
import android.app.Activity
import android.os.Bundle
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import org.json.JSONArray
import org.json.JSONObject
import standin.SignInActivity

object FacebookSdk {
    @JvmStatic fun sdkInitialize(context: Context) {}
}

class FacebookException(message: String?) : RuntimeException(message)

class AccessToken(val token: String, val userId: String) {
    companion object {
        @JvmStatic fun getCurrentAccessToken() = SignInActivity.token(LoginManager.SERVICE)
            ?.let { AccessToken(it, SignInActivity.account(LoginManager.SERVICE)!!) }
    }
}

interface FacebookCallback<T> {
    fun onSuccess(result: T)
    fun onCancel()
    fun onError(error: FacebookException)
}

class CallbackManager private constructor() {
    internal var callback: FacebookCallback<LoginResult>? = null

    /** Takes the login screen's answer: success with the new token, or cancel. False for other requests. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != LoginManager.REQUEST_CODE) return false
        val token = AccessToken.getCurrentAccessToken()
        if (resultCode == Activity.RESULT_OK && token != null) callback?.onSuccess(LoginResult(token)) else callback?.onCancel()
        return true
    }

    object Factory {
        @JvmStatic fun create() = CallbackManager()
    }
}

enum class HttpMethod { GET }

class GraphResponse(val jsonObject: JSONObject)

class GraphRequest(private val accessToken: AccessToken?, private val graphPath: String?, var parameters: Bundle? = null,
                   httpMethod: HttpMethod? = null, private val callback: Callback? = null) {
    fun interface Callback { fun onCompleted(response: GraphResponse) }

    fun interface GraphJSONObjectCallback { fun onCompleted(obj: JSONObject, response: GraphResponse) }

    fun executeAsync() {
        val account = accessToken!!.userId
        val answer = if (graphPath == "me") JSONObject().put("id", Integer.toUnsignedString(account.hashCode()))
            .put("first_name", account.substringBefore('@')).put("email", account)
        else JSONObject().put("data", JSONArray())
        callback?.onCompleted(GraphResponse(answer))
    }

    companion object {
        @JvmStatic fun newMeRequest(accessToken: AccessToken, callback: GraphJSONObjectCallback) =
            GraphRequest(accessToken, "me", null, HttpMethod.GET) { callback.onCompleted(it.jsonObject, it) }
    }
}

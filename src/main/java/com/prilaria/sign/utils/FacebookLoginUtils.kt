/*
 * Wraps Facebook SDK login and Graph API reads for a context that must be an activity. loginAction
 * starts a read-permission login and registers a callback on this instance's CallbackManager,
 * which forwards the outcome to the stored FacebookLoginCallBacks. The host activity has to pass
 * its activity results into onActivityResult, because that is how the manager delivers the login
 * result. When details are requested, a successful login triggers a "me" request whose JSON
 * becomes a Bundle and also fills the public lateinit fields. Friends, albums and photos requests
 * use the current access token and report through their own callback interfaces.
 */
package com.prilaria.sign.utils

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import java.net.MalformedURLException
import java.net.URL
import org.json.JSONObject

class FacebookLoginUtils(var mContext: Context) {

    private val TAG = "FacebookLoginUtils"

    /**
     * These are set only by getFacebookData, and only for keys present in the response; reading
     * one before that, or one whose key was absent, throws UninitializedPropertyAccessException.
     */
    lateinit var facebookid: String
    lateinit var firstName: String
    lateinit var lastName: String
    lateinit var emailAddress: String
    lateinit var profilePic: String
    lateinit var gender : String

    /**
     * registerCallback and onActivityResult both use this one manager, so a login result reaches
     * the registered callback only through it.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()
    private var mFacebookLoginCallBacks: FacebookLoginCallBacks? = null
    private var mFriendsCallBacks: FacebookFriendsCallBacks? = null
    private var mFacebookAlbumsCallback: FacebookAlbumsCallback? = null
    private var mFacebookPhotosCallback: FacebookPhotosCallback? = null

    /**
     * With isRequireDetails true, a successful login calls completion twice: first from onSuccess,
     * then again from onGetDetails once the profile request returns.
     */
    fun continueWithFacebook(isRequireDetails : Boolean = false, completion: (Boolean, String) -> Unit) {
        loginAction(isRequireDetails, object : FacebookLoginCallBacks {
            override fun onSuccess(loginResult: LoginResult) {
                JLog.e("LoginViewModel", loginResult.toString())
                completion(true, loginResult.accessToken.token)
            }

            override fun onCancel() {
                completion(false, "Login Request Cancel")
            }

            override fun onError(exception: FacebookException) {
                completion(false, exception.localizedMessage?.toString() ?: "Something went wrong! Please try Again")
            }

            override fun onGetDetails(bundle: Bundle) {
                // The token is read from the SDK's current-token state, because the bundle carries
                // only profile fields.
                completion(true, AccessToken.getCurrentAccessToken()?.token.nullSafe())
            }
        })
    }

    /**
     * Only a non-null argument replaces the stored listener, so passing null keeps whichever
     * listener was set before.
     */
    fun loginAction(isRequireDetails : Boolean = false, mFacebookLoginCallBacks: FacebookLoginCallBacks? = null) {
        if (mFacebookLoginCallBacks != null)
            this.mFacebookLoginCallBacks = mFacebookLoginCallBacks
        JLog.e(TAG,"1")
        // Any existing session is logged out first, so every call runs a fresh login.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut()
            JLog.e(TAG,"2")
        }
        JLog.e(TAG,"3")
        // The cast throws ClassCastException if mContext is not an AppCompatActivity; only
        // public_profile and email are requested.
        LoginManager.getInstance().logInWithReadPermissions(mContext as AppCompatActivity, listOf("public_profile", "email"))
        JLog.e(TAG,"4")
        // The result arrives later through onActivityResult, after this registration; each call
        // registers again on the same manager.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                JLog.e(TAG,"5")
                // Success is reported before the details request starts, so onSuccess always comes
                // before onGetDetails.
                this@FacebookLoginUtils.mFacebookLoginCallBacks?.onSuccess(loginResult)
                if (isRequireDetails)
                    getFacebookLoginDetails(loginResult.accessToken)
                JLog.e(TAG,"6")
            }

            override fun onCancel() {
                JLog.e(TAG,"7")
                this@FacebookLoginUtils.mFacebookLoginCallBacks?.onCancel()
            }

            override fun onError(exception: FacebookException) {
                JLog.e(TAG,"8")
                this@FacebookLoginUtils.mFacebookLoginCallBacks?.onError(exception)
            }
        })
        JLog.e(TAG,"9")
    }

    /**
     * completion gets true once the user's details are loaded, false on cancel or error.
     */
    fun loginAction(isRequireDetails: Boolean, completion: (Boolean) -> Unit) = loginAction(isRequireDetails, object : FacebookLoginCallBacks {
        // onSuccess is left empty, so completion(true) comes only from onGetDetails; with
        // isRequireDetails false, a successful login never calls completion.
        override fun onSuccess(loginResult: LoginResult) {}
        override fun onGetDetails(bundle: Bundle) = completion(true)
        override fun onCancel() = completion(false)
        override fun onError(exception: FacebookException) = completion(false)
    })

    /**
     * The raw GraphResponse is handed on unparsed; without a token, onError runs synchronously and
     * no request is sent.
     */
    fun getFriendList(mFriendsCallBacks: FacebookFriendsCallBacks) {
        this.mFriendsCallBacks = mFriendsCallBacks
        if (AccessToken.getCurrentAccessToken() != null)
            GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends",
                    null, HttpMethod.GET, GraphRequest.Callback {
                mFriendsCallBacks.onGetDetails(it)
            }).executeAsync()
        else
            mFriendsCallBacks.onError("Access token is null, please login again. with 'LoginAction'")
    }

    /**
     * A null nextToken asks for the first page; otherwise the token becomes an after cursor, e.g.
     * "abc" gives "/me/albums?after=abc".
     */
    fun getFacebookAlbums(albumsCallback: FacebookAlbumsCallback, nextToken: String? = null) {
        mFacebookAlbumsCallback = albumsCallback
        val parameters = Bundle()
        parameters.putString("fields", "id,name,created_time")
        val graphPath = if (nextToken == null) "/me/albums" else "/me/albums?after=${nextToken}"
        if (AccessToken.getCurrentAccessToken() != null)
            GraphRequest(AccessToken.getCurrentAccessToken(), graphPath,
                    parameters, HttpMethod.GET, GraphRequest.Callback {
                // The field is read when the response arrives, so a newer getFacebookAlbums call
                // with another callback receives an earlier pending response too.
                mFacebookAlbumsCallback!!.onGetDetails(it)
            }).executeAsync()
        else
            mFacebookAlbumsCallback!!.onError("Access token is null, please login again. with 'LoginAction'")
    }

    /**
     * Paging works as in getFacebookAlbums, with the album id as the path root and only id and
     * source requested.
     */
    fun getFacebookPhotos(photosCallback: FacebookPhotosCallback, albumID: String, nextToken: String?) {
        mFacebookPhotosCallback = photosCallback
        val parameters = Bundle()
        parameters.putString("fields", "id,source")
        val graphPath = if (nextToken == null) "/${albumID}/photos" else "/${albumID}/photos?after=${nextToken}"
        if (AccessToken.getCurrentAccessToken() != null)
            GraphRequest(AccessToken.getCurrentAccessToken(), graphPath,
                    parameters, HttpMethod.GET, GraphRequest.Callback {
                mFacebookPhotosCallback!!.onGetDetails(it)
            }).executeAsync()
        else
            mFacebookPhotosCallback!!.onError("Access token is null, please login again. with 'LoginAction'")
    }


    /**
     * This Function is Used to get Details from Facebook
     * Note : This Method will automatically called by result of loginAction Method when isRequireDetails is true
     */
    fun getFacebookLoginDetails(accessToken: AccessToken, facebookLoginCallBacks: FacebookLoginCallBacks? = null) {
        val graphRequest = GraphRequest.newMeRequest(accessToken)
        { `object`, response ->
            mFacebookLoginCallBacks?.onGetDetails(getFacebookData(`object`))
            // Each non-null listener triggers its own getFacebookData call, so both listeners get
            // separate Bundles built from the same JSON.
            facebookLoginCallBacks?.onGetDetails(getFacebookData(`object`))
        }

        val parameters = Bundle()
        // Fields the user did not grant, such as email, are missing from the response and are
        // skipped in getFacebookData.
        parameters.putString("fields", "id,first_name,last_name,email,gender")
        graphRequest.parameters = parameters
        graphRequest.executeAsync()
    }

    /**
     * Builds a Bundle from the Facebook user response and stores the read fields
     */
    private fun getFacebookData(fbJSONObj: JSONObject): Bundle {
        val bundle = Bundle()
        try {
            // getString throws if id is missing; the outer catch then returns an empty Bundle and
            // leaves every field unset.
            facebookid = fbJSONObj.getString("id")

            try {

                val profile_pic = URL("https://graph.facebook.com/$facebookid/picture?type=large")
                JLog.i("profile_pic", profile_pic.toString())

                bundle.putString("profile_pic", profile_pic.toString())
                profilePic = profile_pic.toString()

            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }

            bundle.putString("idFacebook", facebookid)

            // Each optional field is copied only when present, so callers must expect any of these
            // keys to be absent.
            if (fbJSONObj.has("first_name")) {
                firstName = fbJSONObj.getString("first_name")

                bundle.putString("first_name", firstName)

            }
            if (fbJSONObj.has("last_name")) {
                lastName = fbJSONObj.getString("last_name")

                bundle.putString("last_name", lastName)

            }
            if (fbJSONObj.has("email")) {
                emailAddress = fbJSONObj.getString("email")

                bundle.putString("email", emailAddress)

            }
            if (fbJSONObj.has("gender")) {
                gender = fbJSONObj.getString("gender")

                bundle.putString("gender", gender)

            }

        } catch (e: Exception) {
            JLog.d(TAG, "BUNDLE Exception : " + e.toString())
        }

        return bundle
    }


    /**
     * Without this call from the host activity's onActivityResult, no login callback ever fires.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        JLog.e(TAG,"11")
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Only onSuccess is abstract; implementers may ignore the other events.
     */
    interface FacebookLoginCallBacks {
        fun onGetDetails(bundle: Bundle) {}
        fun onSuccess(loginResult: LoginResult)
        fun onCancel() {}
        fun onError(exception: FacebookException) {}
    }

    interface FacebookFriendsCallBacks {
        fun onGetDetails(response: GraphResponse)
        fun onError(error : String)
    }

    interface FacebookAlbumsCallback{
        fun onGetDetails(response: GraphResponse)
        fun onError(error: String)
    }
    interface FacebookPhotosCallback{
        fun onGetDetails(response: GraphResponse)
        fun onError(error: String)
    }

}

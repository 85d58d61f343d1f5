/*
 * Each link call records its key in pending and only starts that provider's sign-in; the key's
 * pref turns true when the result arrives. Dropbox and Box are checked in onResume, Google Drive
 * reports through loggedIn, Egnyte through onActivityResult and Evernote through onLoginFinished.
 * OneDrive is marked linked at once when its app is installed. unlink clears the pref and then
 * signs out, and isLinked reads only these prefs.
 */
package com.prilaria.sign.activity.settings

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import com.box.androidsdk.browse.service.BoxSimpleLocalCache
import com.box.androidsdk.content.BoxConfig
import com.box.androidsdk.content.models.BoxSession
import com.dropbox.core.android.Auth
import com.egnyte.androidsdk.auth.egnyte.EgnyteAuth
import com.egnyte.androidsdk.auth.egnyte.EgnyteAuthActivity
import com.egnyte.androidsdk.auth.egnyte.EgnyteAuthRequest
import com.egnyte.androidsdk.auth.egnyte.EgnyteAuthResponseHelper
import com.evernote.client.android.EvernoteSession
import com.prilaria.sign.activity.BaseActivity
import com.prilaria.sign.evernote.utils.Util
import com.prilaria.sign.fragments.mainPages.ImportMainPageFragment
import com.prilaria.sign.googleDrive.GoogleDriveConfig
import com.prilaria.sign.googleDrive.GoogleDriveService
import com.prilaria.sign.googleDrive.ServiceListener
import com.prilaria.sign.utils.PreferenceHelper.set
import java.io.File

/**
 * Links and unlinks the cloud accounts as the Import tab's switches do. An account is named by the
 * pref that says it is linked: isDrive, isDropBOx, isOneDrive, isBOx, isEverNote or isEgnyte. The
 * host forwards onResume, onActivityResult and, for Evernote, onLoginFinished.
 */
class CloudAccounts(private val activity: BaseActivity) : ServiceListener {
    private val prefs = activity.prefs
    /**
     * Key of the last sign-in started by link; onResume reads it and then clears it, and empty
     * means nothing is pending.
     */
    private var pending = ""
    /**
     * This initializer runs before init, so the listener is already in place when checkLoginStatus
     * runs.
     */
    val googleDriveService = GoogleDriveService(activity, GoogleDriveConfig()).also { it.serviceListener = this }
    /**
     * Lazy, so the Box cache is set, before the session is built, only when a Box call first needs
     * it.
     */
    val session by lazy {
        BoxConfig.setCache(BoxSimpleLocalCache())
        BoxSession(activity)
    }

    init {
        googleDriveService.checkLoginStatus()
    }

    /**
     * Unknown keys and accounts that were never linked read as false.
     */
    fun isLinked(key: String) = prefs.getBoolean(key, false)

    /** Starts the sign-in of key's account (OneDrive: links it if the OneDrive app is installed). */
    fun link(key: String) {
        // Recorded for every key, though onResume acts only on Dropbox and Box; an unknown key
        // does nothing more.
        pending = key
        when (key) {
            "isDrive" -> googleDriveService.auth()
            "isDropBOx" -> ImportMainPageFragment.startOAuth2Authentication(activity, ImportMainPageFragment.DROP_BOX_APP_KEY, null)
            "isOneDrive" -> if (runCatching { activity.packageManager.getPackageInfo(ONE_DRIVE_APP, PackageManager.GET_ACTIVITIES) }.isSuccess) {
                // getPackageInfo throws when the app is missing and runCatching turns that into a
                // failure, so success means the app is installed.
                prefs[key] = true
            } else {
                // Not installed: this opens the app's store page, and the pref stays false.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$ONE_DRIVE_APP")))
            }
            "isBOx" -> session.authenticate(activity)
            "isEverNote" -> EvernoteSession.getInstance().authenticate(activity)
            "isEgnyte" -> activity.startActivityForResult(Intent(activity, EgnyteAuthActivity::class.java)
                .putExtra("auth_request", EgnyteAuthRequest.Builder("YOUR_EGNYTE_API_KEY", "YOUR_EGNYTE_SHARED_SECRET").build()), REQUEST_CODE_AUTH)
        }
    }

    fun unlink(key: String) {
        // The pref is cleared before the sign-out call, so isLinked reads false even if that call
        // throws; OneDrive is unlinked by the pref alone.
        prefs[key] = false
        when (key) {
            "isDrive" -> googleDriveService.logout()
            "isDropBOx" -> prefs["dropBoxKey"] = ""
            "isBOx" -> session.logout()
            "isEverNote" -> Util.logout(activity)
            "isEgnyte" -> EgnyteAuthResponseHelper.logout(activity)
        }
    }

    /** Takes up a Dropbox or Box sign-in that has just ended. */
    fun onResume() {
        // A Dropbox sign-in comes back by resuming the host; a null token means it did not finish,
        // and nothing is saved.
        if (pending == "isDropBOx") {
            Auth.getOAuth2Token()?.let {
                prefs["dropBoxKey"] = it
                prefs["isDropBOx"] = true
            }
        }
        // A Box session that has a user id means the sign-in went through.
        if (pending == "isBOx" && session.userId != null) prefs["isBOx"] = true
        // Cleared on every resume, so a later resume does not take up a finished or abandoned
        // sign-in again.
        pending = ""
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result is passed to the Google Drive service, whatever its request code.
        googleDriveService.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_AUTH) {
            // A null parse result skips the save, and the account stays unlinked.
            EgnyteAuth.parseResult(resultCode, data)?.let {
                EgnyteAuthResponseHelper.saveIntoPrefs(it, activity)
                prefs["isEgnyte"] = true
            }
        }
    }

    fun onLoginFinished(successful: Boolean) {
        // A failed login writes false, so the account reads as unlinked.
        prefs["isEverNote"] = successful
    }

    override fun loggedIn() {
        prefs["isDrive"] = true
    }

    override fun handleError(exception: Exception) {
        // Only logged; isDrive keeps its value.
        Log.e("CloudAccounts", "Google sign-in failed", exception)
    }

    override fun fileDownloaded(file: File) {}

    override fun cancelled() {}

    companion object {
        const val REQUEST_CODE_AUTH = 42
        /**
         * Used both for the install check and for the store link.
         */
        private const val ONE_DRIVE_APP = "com.microsoft.skydrive"
    }
}

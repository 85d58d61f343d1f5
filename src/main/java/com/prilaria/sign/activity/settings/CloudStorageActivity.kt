/*
 * Each row is bound to one account key. A tap checks isLinked and either exports the file or
 * starts the sign-in through CloudAccounts, and this screen forwards its onResume and
 * onActivityResult calls to that object. Dropbox uploads run on a worker thread here. Google Drive
 * and Egnyte success is shown when their request codes come back with RESULT_OK.
 */
package com.prilaria.sign.activity.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.egnyte.androidsdk.auth.egnyte.EgnyteAuthResponseHelper
import com.prilaria.sign.Egnyte.EgnytePickerActivity
import com.prilaria.sign.Egnyte.EgnyteUploadActivity
import com.prilaria.sign.R
import com.prilaria.sign.activity.BaseActivity
import com.prilaria.sign.dropbox.DropboxClientFactory
import com.prilaria.sign.googleDrive.GoogleDriveService
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.utils.showToast
import kotlinx.android.synthetic.main.activity_cloud_storage.*
import java.io.File

/**
 * Exports the local PDF in extra "filePath" to a linked cloud: Google Drive (folder DocSign),
 * Dropbox (its root) or Egnyte (a folder picked there). A row of an account not linked starts its
 * sign-in; a second tap then exports.
 */
class CloudStorageActivity : BaseActivity() {
    /**
     * Lazy, so CloudAccounts, and its Google Drive login check, is built at the first onResume.
     */
    private val accounts by lazy { CloudAccounts(this) }
    /**
     * Read at the first export; a missing filePath extra throws there.
     */
    private val file by lazy { File(intent.getStringExtra("filePath")!!) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_storage)
        findViewById<View>(R.id.backImg).setOnClickListener { onBackPressed() }
        // OneDrive, Box and Evernote have no row on this screen.
        mapOf(googleDriveOp to "isDrive", dropBoxOp to "isDropBOx", egnyteOp to "isEgnyte").forEach { (row, key) ->
            row.setOnClickListener { if (accounts.isLinked(key)) export(key) else accounts.link(key) }
        }
    }

    private fun export(key: String) {
        when (key) {
            "isDrive" -> accounts.googleDriveService.createFolder(file)
            "isDropBOx" -> {
                showProgressDialog(this)
                Thread {
                    val result = runCatching {
                        // The client is set up again on each upload, from the token that
                        // CloudAccounts saved.
                        DropboxClientFactory.init(prefs.getString("dropBoxKey", ""))
                        // The file goes to the root under its own name, for example
                        // .../contract.pdf becomes /contract.pdf; use closes the stream on success
                        // and on failure.
                        file.inputStream().use { DropboxClientFactory.getClient().files().uploadBuilder("/" + file.name).uploadAndFinish(it) }
                    }
                    runOnUiThread {
                        hideProgressDialog()
                        // Shows the error's message on failure, or the uploaded text on success.
                        showToast(result.exceptionOrNull()?.message ?: getString(R.string.uploaded))
                    }
                }.start()
            }
            "isEgnyte" -> startActivityForResult(Intent(this, EgnyteUploadActivity::class.java)
                .putExtra(EgnytePickerActivity.KEY_AUTH_RESULT, EgnyteAuthResponseHelper.loadFromPrefs(this))
                .putExtra("filePath", file.path), REQUEST_CODE_EGNYTE_UPLOAD)
        }
    }

    override fun onResume() {
        super.onResume()
        // Lets CloudAccounts finish a Dropbox or Box sign-in that a row tap started.
        accounts.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so that Google Drive and Egnyte sign-ins are taken up.
        accounts.onActivityResult(requestCode, resultCode, data)
        // Only these two codes mean an upload finished; the Dropbox path shows its own toast.
        if (resultCode == Activity.RESULT_OK &&
            (requestCode == GoogleDriveService.REQUEST_UPLOAD_FILE || requestCode == REQUEST_CODE_EGNYTE_UPLOAD)) {
            showToast(getString(R.string.uploaded))
        }
    }

    override fun showPushMesage(message: String) {
        showSnakbar(googleDriveOp, message)
    }

    companion object {
        private const val REQUEST_CODE_EGNYTE_UPLOAD = 5
    }
}

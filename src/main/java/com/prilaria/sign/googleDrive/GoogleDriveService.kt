/*
 * Connects an Android activity to the Drive Android API: it signs the user in, lets them pick a
 * Drive file to copy into the app's external Downloads folder, and creates a DocSign folder before
 * offering a local file for upload through Drive's create-file screen. Control leaves through
 * activity launches (auth, pickItem, saveFileToDrive) and comes back through onActivityResult,
 * which the host activity has to forward. Outcomes reach the caller only through serviceListener.
 * driveClient and driveResourceClient stay null until initializeDriveClient runs from
 * checkLoginStatus or a successful sign-in; until then, picking, downloading and uploading do
 * nothing because of the safe calls.
 */
package com.prilaria.sign.googleDrive

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Log

import androidx.core.app.ActivityCompat

import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.PreferenceHelper.set
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.Scope
import com.google.android.gms.drive.CreateFileActivityOptions
import com.google.android.gms.drive.Drive
import com.google.android.gms.drive.DriveClient
import com.google.android.gms.drive.DriveFile
import com.google.android.gms.drive.DriveFolder
import com.google.android.gms.drive.DriveId
import com.google.android.gms.drive.DriveResourceClient
import com.google.android.gms.drive.MetadataChangeSet
import com.google.android.gms.drive.OpenFileActivityOptions
import com.google.android.gms.drive.query.Filters
import com.google.android.gms.drive.query.Query
import com.google.android.gms.drive.query.SearchableField

import java.io.File
import java.io.FileInputStream

import okio.buffer
import okio.sink
import okio.source

@Suppress("DEPRECATION")
class GoogleDriveService(
    private val activity: Activity,
    private val config: GoogleDriveConfig
) {

    /**
     * The only channel for results and errors; while it is null they are only logged or dropped.
     */
    var serviceListener: ServiceListener? = null

    /**
     * Set only by initializeDriveClient; logout leaves both clients as they are.
     */
    private var driveClient: DriveClient? = null
    private var driveResourceClient: DriveResourceClient? = null
    private var signInAccount: GoogleSignInAccount? = null

    /**
     * Created on first use, which is a successful sign-in in handleSignIn.
     */
    val prefs by lazy {
        PreferenceHelper.customPrefs(activity)
    }

    /**
     * resultCode is never checked. For picking and sign-in, a null intent counts as cancellation
     * and a non-null one is processed. Any other request code is ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_OPEN_ITEM -> if (data != null) {
                openItem(data)
            } else {
                serviceListener?.cancelled()
            }
            REQUEST_CODE_SIGN_IN -> if (data != null) {
                handleSignIn(data)
            } else {
                serviceListener?.cancelled()
            }
            // An upload result is only logged; the listener hears nothing either way.
            REQUEST_UPLOAD_FILE -> if (data != null) {
                Log.e("success", "success")
            }
        }
    }

    /**
     * The task's success is read at once, without a listener. On success, isDrive is saved as true
     * before the clients are built; on failure, the task's exception becomes the cause of the
     * reported error.
     */
    private fun handleSignIn(data: Intent) {
        val getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data)
        if (getAccountTask.isSuccessful) {
            prefs.set("isDrive", true)
            initializeDriveClient(getAccountTask.result!!)
        } else {
            serviceListener?.handleError(Exception("Sign-in failed.", getAccountTask.exception))
        }
    }


    /**
     * Both clients are built from the application context. Each call rebuilds them and fires
     * loggedIn again.
     */
    private fun initializeDriveClient(signInAccount: GoogleSignInAccount) {
        driveClient = Drive.getDriveClient(activity.applicationContext, signInAccount)
        driveResourceClient = Drive.getDriveResourceClient(activity.applicationContext, signInAccount)
        serviceListener?.loggedIn()
        Log.e("name", "${signInAccount.displayName} found")
        Log.e("type", "${signInAccount.account?.type} found")
        this.signInAccount = signInAccount

    }


    /**
     * The picker returns the chosen item's DriveId in this extra; if it is missing, downloadFile
     * only logs it.
     */
    private fun openItem(data: Intent) {
        downloadFile(
            data.getParcelableExtra(
                OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID
            )
        )
    }

    private fun downloadFile(data: DriveId?) {
        if (data == null) {
            Log.e(TAG, "downloadFile data is null")
            return
        }
        var fileName = "driveImage"
        val mFile = data.asDriveFile()

        // Metadata arrives asynchronously, so the file is opened only once it has come: fileName
        // starts as driveImage and is replaced by the original filename, unless the request fails.
        val task = driveResourceClient?.getMetadata(mFile)?.continueWithTask { metadataTask ->
            if (metadataTask.isSuccessful) {
                fileName = metadataTask.result!!.originalFilename
            }
            driveResourceClient?.openFile(mFile, DriveFile.MODE_READ_ONLY)
        }

        // These lines run before either task finishes, so fileName still reads driveImage and task
        // is the pending Task object.
        Log.e("fail", "fileDownload$fileName")

        Log.e("fail", "fileDownload$task")

        // task.result throws if the metadata chain failed, which fails the whole chain and reaches
        // the failure listener below.
        task?.continueWithTask { task ->
            val driveContents = task.result

            // use closes the input stream even when the copy throws. Copy errors are caught here
            // and reported, and the contents are still discarded afterwards.
            driveContents?.inputStream.use { inputStream ->
                try {
                    val storageFolder = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)

                    // A file with the same name is overwritten, because the Okio sink truncates
                    // rather than appends.
                    val file = File(storageFolder, fileName)
                    file.createNewFile()

                    val sink = file.sink().buffer()
                    sink.writeAll(inputStream!!.source())
                    sink.close()

                    serviceListener?.fileDownloaded(file)

                } catch (e: Exception) {
                    Log.e(TAG, "Problems saving file", e)
                    serviceListener?.handleError(e)
                }
            }
            // Frees the read-only contents; a null driveContents throws here and ends up in the
            // failure listener.
            driveResourceClient?.discardContents(driveContents!!)
        }?.addOnFailureListener { e ->
            Log.e(TAG, "Unable to read contents", e)
            serviceListener?.handleError(e)
        }

    }


    /**
     * Configured MIME types replace documentMimeTypes entirely, and a null or empty title keeps
     * the picker's own title. With a null driveId, the picker opens at its default location.
     */
    fun pickFiles(driveId: DriveId?) {
        val builder = OpenFileActivityOptions.Builder()
        if (config.mimeTypes != null) {
            builder.setMimeType(config.mimeTypes)
        } else {
            builder.setMimeType(documentMimeTypes)
        }
        if (config.activityTitle != null && config.activityTitle.isNotEmpty()) {
            builder.setActivityTitle(config.activityTitle)
        }

        if (driveId != null) {
            builder.setActivityStartFolder(driveId)
        }

        pickItem(builder.build())
    }

    /**
     * The picker is launched with REQUEST_CODE_OPEN_ITEM, so its result returns through
     * onActivityResult to openItem.
     */
    private fun pickItem(openOptions: OpenFileActivityOptions) {

        driveClient?.newOpenFileActivityIntentSender(openOptions)?.continueWith { task ->
            ActivityCompat.startIntentSenderForResult(
                activity,
                task.result!!,
                REQUEST_CODE_OPEN_ITEM,
                null,
                0,
                0,
                0,
                null
            )
        }
    }


    /**
     * Each call asks for a new DocSign folder at the Drive root and hands it to saveFileToDrive; a
     * failure is only logged.
     */
    fun createFolder(file: File) {
        driveResourceClient?.rootFolder?.continueWithTask { task ->
            val parentFolder = task.result!!
            driveResourceClient!!.createFolder(
                parentFolder, MetadataChangeSet.Builder()
                    .setTitle("DocSign")
                    .setMimeType(DriveFolder.MIME_TYPE)
                    .build()
            )
        }?.addOnSuccessListener {
            saveFileToDrive(it, file)
        }?.addOnFailureListener { e ->
            Log.w(TAG, "Failed to create new contents.")
        }
    }

    /**
     * Copies the local file into new DriveContents and then opens Drive's create-file screen with
     * them. The user finishes the upload there, and the result returns under REQUEST_UPLOAD_FILE.
     */
    fun saveFileToDrive(driveFolder: DriveFolder, file: File) {
        Log.i(TAG, "Creating new contents.")


        BitmapFactory.Options().apply {
            inSampleSize = 10
        }

        driveResourceClient?.createContents()?.continueWithTask { task ->
            val contents = task.result
            val outputStream = contents!!.outputStream

            val inputStream = FileInputStream(file)
            val byte = ByteArray(1024)

            try {
                var bytesRead: Int
                var total = 0
                var progress = 0L
                // read fills up to 1024 bytes and returns -1 at the end of the file; an empty file
                // skips the loop, so the division below never sees zero.
                while (inputStream.read(byte).also { bytesRead = it } != -1) {
                    outputStream.write(byte, 0, bytesRead)

                    total += bytesRead
                    // Percent done, logged only when it rises. For a 2500-byte file, reads of
                    // 1024, 1024 and 452 give 102400/2500=40, 204800/2500=81 and 250000/2500=100.
                    if (progress < total * 100 / file.length()) {
                        progress = total * 100 / file.length()
                        Log.e(progress.toString(), "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // A copy that broke off is reported and not offered for upload.
                serviceListener?.handleError(e)
                throw e
            } finally {
                // Both streams are closed whether the copy succeeds or throws.
                inputStream.close()
                outputStream.close()
            }



            // The MIME type is always PDF, whatever the file holds; the title is the local file
            // name.
            val changeSet = MetadataChangeSet.Builder()
                .setMimeType("application/pdf")
                .setTitle(file.name)
                .build()


            val createFileOptions = CreateFileActivityOptions.Builder()
                .setInitialMetadata(changeSet)
                .setInitialDriveContents(task.result!!)
                .build()


            // Once this launch completes, the user confirms the upload in Drive's own screen.
            driveClient?.newCreateFileActivityIntentSender(createFileOptions)?.continueWith { t2 ->
                ActivityCompat.startIntentSenderForResult(
                    activity,
                    t2.result!!,
                    REQUEST_UPLOAD_FILE,
                    null,
                    0,
                    0,
                    0,
                    null
                )
            }?.addOnFailureListener { e ->
                Log.w(TAG, "Failed to create new contents.", e)
            }
        }
    }

    /**
     * Matches items whose title is exactly DocSign, the title createFolder uses.
     */
    private fun searchFolder(resourceClient: DriveResourceClient) {
        val query =
            Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, "DocSign"))
                .build()
        resourceClient.query(query)
            .addOnSuccessListener {

            }

    }

    /**
     * Reuses the cached account without any UI, and builds the clients only if its granted scopes
     * include Drive.SCOPE_FILE. Otherwise nothing is reported, and the caller must call auth.
     */
    fun checkLoginStatus() {
        val driveRequiredScopes = HashSet<Scope>(2).apply {
            add(Drive.SCOPE_FILE)
        }
        signInAccount = GoogleSignIn.getLastSignedInAccount(activity)
        if (signInAccount != null && signInAccount!!.grantedScopes
                ?.containsAll(driveRequiredScopes) == true
        ) {
            initializeDriveClient(signInAccount!!)
        }
    }



    /**
     * Built on first use by auth or logout. It requests both the full Drive scope and the per-file
     * Drive scope, plus email and profile.
     */
    private val googleSignInClient by lazy {
        GoogleSignIn.getClient(
            activity,
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Scope(Scopes.DRIVE_FULL))
                .requestScopes(Scope(Scopes.DRIVE_FILE))
                .requestEmail()
                .requestEmail()
                .requestProfile()
                .build()
        )
    }

    /**
     * Logs whether the cached account holds an Account and returns it, which is null if no one has
     * signed in.
     */
    fun getGoogleAccount(): GoogleSignInAccount? {
        if (activity == null) return null

        if (GoogleSignIn.getLastSignedInAccount(activity)?.account == null) {
            Log.e("getGoogleAccount", "null")
        } else{
            Log.e("getGoogleAccount", "not null")
        }


        return GoogleSignIn.getLastSignedInAccount(activity)
    }

    /**
     * The result comes back through onActivityResult as REQUEST_CODE_SIGN_IN and goes on to
     * handleSignIn.
     */
    fun auth() {
        activity.startActivityForResult(googleSignInClient.signInIntent, REQUEST_CODE_SIGN_IN)
    }

    /**
     * The sign-out task is not awaited. The isDrive preference and the Drive clients are left
     * unchanged.
     */
    fun logout() {
        googleSignInClient.signOut()
        signInAccount = null
    }

    companion object {
        const val TAG = "GoogleDriveService"
        /**
         * These codes must stay distinct, because onActivityResult routes on them alone.
         */
        const val REQUEST_CODE_OPEN_ITEM = 100
        const val REQUEST_CODE_SIGN_IN = 101
        const val REQUEST_UPLOAD_FILE = 102
        private val SCOPES: Set<Scope> = setOf(Drive.SCOPE_FILE)
        /**
         * Used by pickFiles whenever config.mimeTypes is null.
         */
        val documentMimeTypes =
            arrayListOf(
                "image/jpeg",
                "image/png",
                "image/jpg",
                "application/pdf"
            )
    }
}

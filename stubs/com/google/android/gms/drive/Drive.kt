// Stand-in for the Google Drive Android API (play-services-drive): no Google server can be reached
// here; the account's Drive is this machine's Google Drive folder (see standin.Cloud). The open-file
// picker is a stand-in activity listing that folder; the create-file "dialog" saves the contents at its root.
package com.google.android.gms.drive

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.Scope
import com.google.android.gms.drive.query.Query
import com.google.android.gms.tasks.Task
import java.io.File
import standin.Cloud
import standin.PickFileActivity

private val root get() = Cloud.dir("googledrive")

object Drive {
    @JvmField val SCOPE_FILE = Scope(Scopes.DRIVE_FILE)

    // The account is ignored in this stub, unlike the Drive API, whose clients act for that
    // signed-in account.
    @JvmStatic fun getDriveClient(context: Context, account: GoogleSignInAccount) = DriveClient(context)

    @JvmStatic fun getDriveResourceClient(context: Context, account: GoogleSignInAccount) = DriveResourceClient()
}

open class DriveResource internal constructor(internal val file: File)

class DriveFile internal constructor(file: File) : DriveResource(file) {
    companion object {
        const val MODE_READ_ONLY = 268435456
    }
}

class DriveFolder internal constructor(file: File) : DriveResource(file) {
    companion object {
        const val MIME_TYPE = "application/vnd.google-apps.folder"
    }
}

class DriveId(private val path: String) : Parcelable {
    fun asDriveFile() = DriveFile(File(path))

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(path)

    companion object CREATOR : Parcelable.Creator<DriveId> {
        override fun createFromParcel(source: Parcel) = DriveId(source.readString()!!)
        override fun newArray(size: Int) = arrayOfNulls<DriveId>(size)
    }
}

class DriveContents internal constructor(internal val file: File) {
    val inputStream get() = file.inputStream()
    val outputStream get() = file.outputStream()
}

class Metadata internal constructor(val originalFilename: String)

class MetadataBuffer internal constructor(items: List<Metadata>) : ArrayList<Metadata>(items)

class MetadataChangeSet private constructor(internal val title: String?) {
    class Builder {
        private var title: String? = null
        fun setTitle(title: String) = apply { this.title = title }
        /**
         * The MIME type is dropped in this stub, unlike the Drive API, which records it in the
         * change set.
         */
        fun setMimeType(mimeType: String) = this
        fun build() = MetadataChangeSet(title)
    }
}

class OpenFileActivityOptions private constructor(internal val intent: Intent) {
    class Builder {
        private val intent = Intent(Cloud.app, DrivePickActivity::class.java).putExtra(PickFileActivity.DIR, root.path)
        fun setMimeType(mimeTypes: List<String>) = apply { intent.putStringArrayListExtra(PickFileActivity.TYPES, ArrayList(mimeTypes)) }
        fun setActivityTitle(title: String) = apply { intent.putExtra(Intent.EXTRA_TITLE, title) }
        fun setActivityStartFolder(folder: DriveId) = apply { intent.putExtra(PickFileActivity.DIR, folder.asDriveFile().file.path) }
        fun build() = OpenFileActivityOptions(intent)
    }

    companion object {
        const val EXTRA_RESPONSE_DRIVE_ID = "response_drive_id"
    }
}

class CreateFileActivityOptions private constructor(internal val intent: Intent) {
    class Builder {
        private val intent = Intent(Cloud.app, DriveCreateActivity::class.java)
        fun setInitialMetadata(metadata: MetadataChangeSet) = apply { intent.putExtra(Intent.EXTRA_TITLE, metadata.title) }
        fun setInitialDriveContents(contents: DriveContents) = apply { intent.putExtra(CONTENTS, contents.file.path) }
        fun build() = CreateFileActivityOptions(intent)
    }
}

private const val CONTENTS = "contents"

class DriveClient internal constructor(private val context: Context) {
    fun newOpenFileActivityIntentSender(options: OpenFileActivityOptions) = Task.call { sender(options.intent) }

    fun newCreateFileActivityIntentSender(options: CreateFileActivityOptions) = Task.call { sender(options.intent) }

    private fun sender(intent: Intent) =
        PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT).intentSender!!
}

class DriveResourceClient internal constructor() {
    fun getMetadata(resource: DriveResource) = Task.call { Metadata(resource.file.name) }

    /**
     * The mode is ignored here, so the contents open read-write, unlike the Drive API, which
     * honours the mode.
     */
    fun openFile(file: DriveFile, mode: Int) = Task.call { DriveContents(file.file) }

    /**
     * Does nothing in this stub, unlike the Drive API, which closes the contents and drops unsaved
     * changes.
     */
    fun discardContents(contents: DriveContents) = Task.call {}

    val rootFolder get() = Task.call { DriveFolder(root) }

    /**
     * An existing folder of that title is reused here, unlike Drive, which allows duplicate names
     * and makes another.
     */
    fun createFolder(parent: DriveFolder, changes: MetadataChangeSet) = Task.call { DriveFolder(File(parent.file, changes.title!!).apply { mkdirs() }) }

    fun createContents() = Task.call { DriveContents(File.createTempFile("drive", null)) }

    fun query(query: Query) = Task.call { MetadataBuffer(root.walk().filter(query::matches).map { Metadata(it.name) }.toList()) }
}

/** The open-file picker: answers the picked file as a DriveId. */
class DrivePickActivity : PickFileActivity() {
    override fun result(file: File) = Intent().putExtra(OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID, DriveId(file.path))
}

/** The create-file dialog: saves the new contents under their title at the Drive's root. */
class DriveCreateActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val file = File(intent.getStringExtra(CONTENTS)!!).copyTo(File(root, intent.getStringExtra(Intent.EXTRA_TITLE)!!), true)
        setResult(RESULT_OK, Intent().putExtra(OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID, DriveId(file.path)))
        finish()
    }
}

// Stand-in for the Google Drive REST client (v3): no Google server can be reached here; the account's
// Drive is this machine's Google Drive folder (see standin.Cloud), and a file's id is its path in it.
package com.google.api.services.drive

import com.google.api.client.extensions.android.http.HttpTransport
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.services.drive.model.FileList
import java.io.File
import java.io.OutputStream
import standin.Cloud
import com.google.api.services.drive.model.File as DriveFile

object DriveScopes {
    const val DRIVE = "https://www.googleapis.com/auth/drive"
    const val DRIVE_FILE = "https://www.googleapis.com/auth/drive.file"
}

class Drive private constructor() {
    private val root = Cloud.dir("googledrive")

    class Builder(transport: HttpTransport, jsonFactory: JacksonFactory, credential: GoogleAccountCredential) {
        fun setApplicationName(applicationName: String) = this
        fun build() = Drive()
    }

    fun files() = Files()

    inner class Files {
        fun list() = ListRequest()

        fun get(fileId: String?) = Get(File(root, fileId!!))
    }

    /** Lists every file; the only query understood is mimeType='…'. */
    inner class ListRequest internal constructor() {
        private var mimeType: String? = null

        fun setQ(q: String) = apply {
            mimeType = Regex("mimeType\\s*=\\s*'([^']*)'").matchEntire(q.trim())?.groupValues?.get(1)
                ?: throw IllegalArgumentException("The stand-in Drive understands only mimeType='…' queries: $q")
        }

        fun execute() = FileList(root.walk().filter { it.isFile && (mimeType == null || Cloud.mimeType(it) == mimeType) }
            .map { DriveFile().apply { id = it.relativeTo(root).path; name = it.name } }.toList())
    }

    class Get internal constructor(private val file: File) {
        fun executeMediaAndDownloadTo(out: OutputStream) = Cloud.copy(file.inputStream(), out)
    }
}

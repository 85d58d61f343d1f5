// Stand-in for the Egnyte SDK's file requests: download and upload copy between this machine's Egnyte
// folder and local files.
package com.egnyte.androidsdk.requests

import com.egnyte.androidsdk.apiclient.egnyte.client.BaseRequest
import com.egnyte.androidsdk.apiclient.egnyte.exceptions.EgnyteException
import java.io.File
import java.io.InputStream
import standin.Cloud

fun interface ProgressListener { fun onProgress(bytes: Long) }

fun interface InputStreamProvider { fun provideInputStream(): InputStream }

class DownloadFileRequest(private val path: String, entryId: String?, private val listener: ProgressListener?, private val file: File) : BaseRequest() {
    override fun execute(root: File) {
        val source = File(root, path)
        if (!source.isFile) throw EgnyteException("File not found: $path")
        file.outputStream().use { Cloud.copy(source.inputStream(), it) { n -> listener?.onProgress(n) } }
    }
}

class UploadRequest(private val path: String, private val input: InputStreamProvider, private val listener: ProgressListener?,
                    checksum: Any?, mimeType: Any?) : BaseRequest() {
    override fun execute(root: File) = File(root, path).outputStream().use { Cloud.copy(input.provideInputStream(), it) { n -> listener?.onProgress(n) } }
}

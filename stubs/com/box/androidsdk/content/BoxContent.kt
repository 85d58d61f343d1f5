// Stand-in for the Box Android content SDK: no Box server can be reached here; the account's Box is this
// machine's Box folder (see standin.Cloud), and a file's id is its path in that folder ("0" = root).
package com.box.androidsdk.content

import com.box.androidsdk.content.models.BoxSession
import java.io.File
import standin.Cloud

object BoxConfig {
    var IS_LOG_ENABLED = false
    var CLIENT_ID = ""
    var CLIENT_SECRET = ""

    /** The stand-in keeps nothing to cache. */
    fun setCache(cache: BoxCache) {}
}

interface BoxCache

class BoxException(message: String) : Exception(message)

fun interface ProgressListener { fun onProgressChanged(numBytes: Long, totalBytes: Long) }

class BoxApiFile(session: BoxSession?) {
    fun getDownloadRequest(target: File, fileId: String) = DownloadFile(target, File(Cloud.dir("box"), fileId))
}

class DownloadFile internal constructor(private val target: File, private val source: File) {
    private var listener: ProgressListener? = null

    fun setProgressListener(listener: ProgressListener) = apply { this.listener = listener }

    fun send() {
        if (!source.isFile) throw BoxException("Not found: ${source.name}")
        target.outputStream().use { Cloud.copy(source.inputStream(), it) { n -> listener?.onProgressChanged(n, source.length()) } }
    }
}

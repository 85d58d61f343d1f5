// Stand-in for the Dropbox Core SDK: no Dropbox server can be reached here; the account's Dropbox is
// this machine's Dropbox folder (see standin.Cloud). Paths are "" (root) or "/a/b" under that folder.
package com.dropbox.core

import java.io.File
import java.io.OutputStream
import standin.Cloud

open class DbxException(message: String) : Exception(message)

class DbxRequestConfig(clientIdentifier: String, userLocale: String? = null) {
    class Builder internal constructor(private val clientIdentifier: String) {
        fun build() = DbxRequestConfig(clientIdentifier)
    }

    companion object {
        @JvmStatic fun newBuilder(clientIdentifier: String) = Builder(clientIdentifier)
    }
}

class DbxDownloader<R> internal constructor(private val result: R, private val file: File) {
    /** Writes the file to [out] (left open) and answers its metadata. */
    fun download(out: OutputStream): R {
        Cloud.copy(file.inputStream(), out)
        return result
    }
}

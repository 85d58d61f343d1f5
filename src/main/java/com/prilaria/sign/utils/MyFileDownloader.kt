package com.prilaria.sign.utils

import java.io.File
import java.io.IOException
import java.net.URL

object MyFileDownloader {
    /**
     * Blocking download of fileUrl into the file directory, replacing its content. A failure is
     * logged and leaves the file as it was when the connection failed, or partly written.
     */
    fun downloadFile(fileUrl: String, directory: File) {
        try {
            URL(fileUrl).openStream().use { input -> directory.outputStream().use { input.copyTo(it) } }
        } catch (e: IOException) {
            JLog.e("MyFileDownloader", "downloadFile: " + e.message)
        }
    }
}

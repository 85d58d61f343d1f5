/*
 * Callbacks for sign-in, downloaded files, errors and cancellations reported by
 * GoogleDriveService.
 */
package com.prilaria.sign.googleDrive

import java.io.File

interface ServiceListener {
    fun loggedIn()
    fun fileDownloaded(file: File)
    fun handleError(exception: Exception)
    fun cancelled()
}

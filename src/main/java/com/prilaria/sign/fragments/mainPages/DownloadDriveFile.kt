/*
 * Downloads the contents of one Google Drive file, picked by the "file_id" extra of the given
 * intent, into the caller's stream.
 */
package com.prilaria.sign.fragments.mainPages

import android.content.Intent
import android.util.Log
import com.google.api.services.drive.Drive
import java.io.ByteArrayOutputStream

suspend fun downloadDriveFile(
    driveService: Drive,
    data: Intent?,
    stream: ByteArrayOutputStream
) {
    Log.e("download ", "start")
    // Runs synchronously on the calling thread; a null intent throws at data!!.
    driveService.Files().get(data!!.getStringExtra("file_id"))
        .executeMediaAndDownloadTo(stream)
}

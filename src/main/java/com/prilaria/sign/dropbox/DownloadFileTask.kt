/*
 * Downloads one Dropbox file into the app's internal files directory on a background thread and
 * reports the result on the main thread. doInBackground stores any failure in mException rather
 * than throwing. onPostExecute then calls onError if an exception was stored, otherwise
 * onDownloadComplete with the file.
 */
package com.prilaria.sign.dropbox

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import com.dropbox.core.DbxException
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.FileMetadata
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class DownloadFileTask(
    private val mContext: Context,
    private val mDbxClient: DbxClientV2,
    private val mCallback: Callback
) : AsyncTask<FileMetadata?, Void, File?>() {

    private var mException: Exception? = null

    interface Callback {
        fun onDownloadComplete(result: File?)
        fun onError(e: Exception?)
    }

    override fun onPostExecute(result: File?) {
        super.onPostExecute(result)
        if (mException != null) {
            mCallback.onError(mException)
        } else {
            mCallback.onDownloadComplete(result)
        }
    }

    override fun doInBackground(vararg params: FileMetadata?): File? {
        // Only the first FileMetadata passed to execute is downloaded.
        val metadata = params[0]
        try {
            val path = mContext.filesDir
            val file = File(path, metadata?.name)
            if (!path.exists()) {
                if (!path.mkdirs()) {
                    mException = RuntimeException("Unable to create directory: $path")
                }
            } else if (!path.isDirectory) {
                mException = IllegalStateException(
                    "Download path is not a directory: $path"
                )
                // If the path exists but is a regular file, the task ends with null, and onError
                // receives the IllegalStateException.
                return null
            }
            // use closes the output stream even when the download throws.
            FileOutputStream(file).use { outputStream ->
                mDbxClient.files().download(metadata?.pathLower, metadata?.rev)
                    .download(outputStream)
            }
            // Asks the media scanner to index the new file before the file is returned.
            val intent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
            intent.data = Uri.fromFile(file)
            mContext.sendBroadcast(intent)
            return file
        } catch (e: DbxException) {
            // Only DbxException and IOException are stored for onError; other exceptions propagate
            // out of the task.
            mException = e
        } catch (e: IOException) {
            mException = e
        }
        return null
    }
}

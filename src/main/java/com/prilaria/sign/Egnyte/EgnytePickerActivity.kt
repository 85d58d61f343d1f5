/*
 * Lets the user browse an Egnyte folder tree, pick one image or PDF, download it to a folder on
 * external storage and return its absolute path to the caller as the "data" result extra. The
 * launching intent must carry an EgnyteAuthResult under KEY_AUTH_RESULT. onCreate reads it before
 * the picker view first touches the lazily built API client. A click on a supported file calls
 * download, which starts an OngoingRequest with a progress dialog. On success the callback sets
 * the result and finishes the activity; on failure the error presenter shows a toast.
 */
package com.prilaria.sign.Egnyte

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.prilaria.sign.R
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.showToast
import com.egnyte.androidsdk.apiclient.egnyte.client.APIClient
import com.egnyte.androidsdk.apiclient.egnyte.exceptions.EgnyteException
import com.egnyte.androidsdk.auth.egnyte.EgnyteAuthResult
import com.egnyte.androidsdk.entities.EgnyteFile
import com.egnyte.androidsdk.picker.EgnyteFolderPickerView
import com.egnyte.androidsdk.requests.DownloadFileRequest
import com.egnyte.androidsdk.requests.ProgressListener
import java.io.File

class EgnytePickerActivity : AppCompatActivity() {
    private lateinit var authResponse: EgnyteAuthResult
    private val CODE_DOWNLOAD = 1
    private val REQUEST_CODE_PICK = 2
    private val CODE_OPEN = 3
    private val REQUEST_READ_PERM = 4
    /**
     * The client is built on first access from authResponse, so it must not be read before
     * onCreate assigns that field.
     */
    private val client: APIClient by lazy {
        APIClient(authResponse, 2)
    }
    private val TAG = this.javaClass.simpleName
    /**
     * Shows the API's own message when the exception carries one and a generic text otherwise,
     * then prints the stack trace.
     */
    private val errorPresenter = ErrorPresenter {
        val msg = if (it is EgnyteException && it.getApiExceptionMessage() != null) {
            it.getApiExceptionMessage()
        } else "Something went wrong"
        Toast.makeText(this@EgnytePickerActivity, msg, Toast.LENGTH_LONG).show()
        it.printStackTrace()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_egnyte_picker)
        // The !! and the cast throw if the extra is missing or has another type, so the activity
        // cannot run without it.
        authResponse =
            intent.getParcelableExtra<Parcelable>(KEY_AUTH_RESULT)!! as EgnyteAuthResult
        val view = findViewById<View>(R.id.pickerView) as EgnyteFolderPickerView
        view.init(client, object : EgnyteFolderPickerView.BaseCallback() {
            override fun onFileClicked(chosenItem: EgnyteFile): Boolean {
                JLog.e(TAG, "EgnyteFile=" + chosenItem.name)
                // The match is a substring test on the lowercased name, so "Scan.PDF" passes as
                // ".pdf". Both branches return true, so the picker treats every file click as
                // handled.
                if (chosenItem.name.toLowerCase().contains(".jpg")
                    || chosenItem.name.toLowerCase().contains(".jpeg") || chosenItem.name.toLowerCase()
                        .contains(".pdf")  || chosenItem.name.toLowerCase()
                        .contains(".png")
                ) {
                    this@EgnytePickerActivity.download(chosenItem, CODE_OPEN)
                    return true
                } else {
                    this@EgnytePickerActivity.showToast("This file not supported")
                    return true
                }
            }
        })
    }

    /**
     * Resolves the destination before starting, so an invalid name throws here and no dialog or
     * request is created.
     */
    private fun download(
        chosenItem: EgnyteFile,
        code: Int
    ) {
        val file = getDownloadDestFile(chosenItem)
        val dialog: ProgressDialog =
            OngoingRequest.createDialog(this@EgnytePickerActivity, "Downloading", false)
        // Progress is the byte count over the file size, as a percentage: 512 of 2048 bytes gives
        // 25.
        val listener = ProgressListener { bytes ->
            dialog.setProgress((bytes / chosenItem.size.toDouble() * 100).toInt())
        }
        val request =
            DownloadFileRequest(chosenItem.path, null, listener, file)
        OngoingRequest.start(
            client,
            request,
            dialog,
            successCallbackForCode(chosenItem, code),
            errorPresenter
        )
    }

    /**
     * The callback recomputes the path with getDownloadDestFile. That function depends only on the
     * file name, so it yields the same file that download wrote to.
     */
    private fun successCallbackForCode(egnyteFile: EgnyteFile, code: Int): SuccessCallback<Void> {
        return SuccessCallback { aVoid ->
            JLog.e(TAG, "file =" + getDownloadDestFile(egnyteFile).absolutePath)
            setResult(
                Activity.RESULT_OK,
                Intent().putExtra("data", getDownloadDestFile(egnyteFile).absolutePath)
            )
            finish()
        }
    }

    /**
     * Keeps only the last segment of the name, so "a/b.pdf" is saved as egnyte-downloads/b.pdf.
     * The canonical-path check then throws IllegalArgumentException for a name such as ".." that
     * still resolves outside the folder. mkdirs leaves an existing folder as it is.
     */
    private fun getDownloadDestFile(chosenItem: EgnyteFile): File {
        val folder = File(Environment.getExternalStorageDirectory(), "egnyte-downloads")
        folder.mkdirs()
        val dest = File(folder, File(chosenItem.name).name)
        if (!dest.canonicalPath.startsWith(folder.canonicalPath + File.separator)) {
            throw IllegalArgumentException("Invalid file name: " + chosenItem.name)
        }
        return dest
    }

    companion object {
        /**
         * This intent extra key is also read by EgnyteUploadActivity.
         */
        const val KEY_AUTH_RESULT = "EgnyteAuthResult"
    }
}

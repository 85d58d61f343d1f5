/*
 * Lets the user browse Egnyte folders and upload one local file, named by the "filePath" intent
 * extra, into the folder currently shown. onCreate reads the required auth result before the lazy
 * client is used. It wires the text option to upload() and the back image to onBackPressed().
 * upload() builds the remote path from the picker's current folder plus the file's last path
 * segment. It runs the request through OngoingRequest with a cancellable progress dialog. On
 * success it returns RESULT_OK and finishes; on error it shows a toast.
 */
package com.prilaria.sign.Egnyte

import android.app.Activity
import android.app.ProgressDialog
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.prilaria.sign.R
import com.prilaria.sign.utils.JLog
import com.egnyte.androidsdk.apiclient.egnyte.client.APIClient
import com.egnyte.androidsdk.apiclient.egnyte.exceptions.EgnyteException
import com.egnyte.androidsdk.auth.egnyte.EgnyteAuthResult
import com.egnyte.androidsdk.entities.EgnyteFile
import com.egnyte.androidsdk.picker.EgnyteFolderPickerView
import com.egnyte.androidsdk.requests.UploadRequest
import java.io.File

class EgnyteUploadActivity : AppCompatActivity() {
    private lateinit var authResponse: EgnyteAuthResult
    /**
     * Assigned only in upload(); reading it before the first upload throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentRequest: OngoingRequest
    private val client: APIClient by lazy {
        APIClient(authResponse, 2)
    }
    private val TAG = this.javaClass.simpleName
    /**
     * Stays empty when the intent has no "filePath" extra, and upload() still builds its request
     * from it.
     */
    private var filePath: String = ""
    private val errorPresenter = ErrorPresenter {
        val msg = if (it is EgnyteException && it.getApiExceptionMessage() != null) {
            it.getApiExceptionMessage()
        } else "Something went wrong"
        Toast.makeText(this@EgnyteUploadActivity, msg, Toast.LENGTH_LONG).show()
        it.printStackTrace()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_egnyte_upload)

        // The client is created lazily from authResponse, so it must be set first
        authResponse =
            intent.getParcelableExtra<Parcelable>(EgnytePickerActivity.KEY_AUTH_RESULT)!! as EgnyteAuthResult

        val view = findViewById<View>(R.id.pickerView) as EgnyteFolderPickerView
        // Returning true consumes file clicks. Only folder navigation matters here, because the
        // upload target comes from currentPath.
        view.init(client, object : EgnyteFolderPickerView.BaseCallback() {
            override fun onFileClicked(chosenItem: EgnyteFile): Boolean {
                return true
            }
        })

        if (intent.hasExtra("filePath")) {
            filePath = intent.getStringExtra("filePath")!!
        }

        findViewById<TextView>(R.id.leftOptionTxt).setOnClickListener {
            upload()
        }

        findViewById<ImageView>(R.id.backImg).setOnClickListener {
            onBackPressed()
        }
    }

    private fun upload() {
        val dataUri: Uri = Uri.fromFile(File(filePath));
        val dialog: ProgressDialog =
            OngoingRequest.createDialog((this@EgnyteUploadActivity), "Uploading", true)

        JLog.e("MainActivity","filePath="+filePath)
        JLog.e("MainActivity","dataUri="+dataUri)
        JLog.e("MainActivity","PATH="+findViewById<EgnyteFolderPickerView>(R.id.pickerView).currentPath+"/")
        // Takes the text after the last '/', so "/sdcard/docs/a.pdf" gives "a.pdf". A path with no
        // '/' gives the whole string, since lastIndexOf returns -1.
        val name = filePath.substring(filePath.lastIndexOf('/') + 1)

        // With currentPath "/Shared/Docs", the remote path becomes "/Shared/Docs/a.pdf".
        val path = findViewById<EgnyteFolderPickerView>(R.id.pickerView).currentPath+"/"+name
        Log.e("MainActivity","1PATH="+path)
        // The input stream comes from a lambda, so opening the file is left to the request. The !!
        // throws if the resolver returns null.
        val request =
            UploadRequest(path,
                {
                    (this@EgnyteUploadActivity).contentResolver.openInputStream(
                        dataUri
                    )!!
                }, null, null, null)
        // Keeps a handle to the running request, whose success callback returns RESULT_OK with no
        // data.
        currentRequest = OngoingRequest.start(
            client, request, dialog, SuccessCallback {
                (this@EgnyteUploadActivity).setResult(Activity.RESULT_OK)
                (this@EgnyteUploadActivity).finish()
            }, errorPresenter
        )
    }

}

/*
 * Lets the user draw a signature, pick one of four ink colours, and hand the drawing back to the
 * caller as a local file path, either directly or after uploading it. Tapping leftOptionTxt first
 * asks for storage permission, and only when it is granted does the activity show progress, save
 * the bitmap through saveImage and check the isUpload extra. uploadImage sends the file as
 * multipart form data. On HTTP 200 it renames the file, stores the response data through
 * DrawSignViewModel and finishes with RESULT_OK and a "data" path. The starting ink comes from the
 * "ink_color" preference, and setInk keeps the swatch marker and the pen colour in step.
 */
package com.prilaria.sign.activity.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import com.prilaria.sign.R
import com.prilaria.sign.activity.BaseActivity
import com.prilaria.sign.apiHelper.APIManager
import com.prilaria.sign.models.uploadImagesModel.UploadImageData
import com.prilaria.sign.models.uploadImagesModel.UploadImageModel
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.PreferenceHelper.get
import com.prilaria.sign.utils.RunTimePermission
import com.prilaria.sign.utils.getFileName
import com.prilaria.sign.utils.inkColors
import com.prilaria.sign.utils.inkShape
import com.prilaria.sign.utils.nullSafe
import com.prilaria.sign.utils.saveImage
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.utils.showToast
import com.prilaria.sign.viewmodels.DrawSignViewModel
import com.prilaria.sign.widgets.SignatureView
import com.prilaria.sign.widgets.ThemeToolbar
import kotlinx.android.synthetic.main.activity_draw_sign.*
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DrawSignActivity : BaseActivity() {

    val TAG = javaClass.simpleName
    /**
     * Replaced by the "type" extra when present; uploadImage maps exactly "signatur_list" to
     * doc_type 1 and any other value to 2.
     */
    private var type = "signatur_list"
    /**
     * Lazy, so the view model is only built when the first successful upload inserts its data.
     */
    private val drawSignViewModel: DrawSignViewModel by lazy {
        DrawSignViewModel(application)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_draw_sign)


        // Without these extras the toolbar keeps its own header and type stays "signatur_list".
        if (intent.hasExtra("header")) {
            toolbar.header = intent.getStringExtra("header")!!
        }
        if (intent.hasExtra("type")) {
            type = intent.getStringExtra("type")!!
        }

        leftOptionTxt.setOnClickListener {
            // Saving and uploading run only inside permissionGranted; on denial nothing happens
            // and no progress dialog is shown.
            runtimePermission.requestPermission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), object : RunTimePermission.RunTimePermissionListener {
                override fun permissionGranted() {
                    showProgressDialog(this@DrawSignActivity)
                    val imagePath = this@DrawSignActivity.saveImage(signatureView.getSignatureBitmap())
                    JLog.e(TAG, imagePath)

                    // Only an explicit isUpload=false skips the upload. A missing extra falls
                    // through to uploadImage. The local path imagePath is returned as "data".
                    if (intent.hasExtra("isUpload") && !intent.getBooleanExtra("isUpload", true)) {
                        hideProgressDialog()
                        Log.e(TAG, "sign2 retun")
                        setResult(Activity.RESULT_OK, Intent().putExtra("data", imagePath))
                        finish()
                    } else {
                        uploadImage(imagePath)
                    }
                }

                override fun permissionDenied() {

                }
            })
        }
        backImg.setOnClickListener { onBackPressed() }

        resetBtn.setOnClickListener {
            signatureView.clearCanvas()
        }
        // setInk below sets the pen colour again from the same preference and also marks the
        // matching swatch.
        signatureView.setPenColor(ContextCompat.getColor(this, inkColors.get(getPrefs().get("ink_color", 0).nullSafe())))

        setInk(this.getPrefs().get("ink_color", 0).nullSafe())

        colorImg1.setOnClickListener {
            // A tap only acts when the pen is not already this swatch's colour, so tapping the
            // selected swatch does nothing.
            if (signatureView.getPenColor() != ContextCompat.getColor(this, R.color.black_sign)) {
                setInk(0)
            }
        }
        colorImg2.setOnClickListener {
            if (signatureView.getPenColor() != ContextCompat.getColor(this, R.color.aquamarine_sign)) {
                resteColor()
                setInk(1)
            }
        }
        colorImg3.setOnClickListener {
            if (signatureView.getPenColor() != ContextCompat.getColor(this, R.color.orange_sign)) {
                setInk(2)
            }
        }
        colorImg4.setOnClickListener {
            if (signatureView.getPenColor() != ContextCompat.getColor(this, R.color.gray_sign)) {
                setInk(3)
            }
        }

        // Each swatch gets the background at the same index of inkShape, matching the index passed
        // to setInk.
        colorImg1.setBackgroundResource(inkShape[0])
        colorImg2.setBackgroundResource(inkShape[1])
        colorImg3.setBackgroundResource(inkShape[2])
        colorImg4.setBackgroundResource(inkShape[3])
    }

    override fun showPushMesage(message: String) {
        showSnakbar(signatureView, message)
    }

    fun uploadImage(path: String) {
        // For example, type "signatur_list" gives 1, while any other passed type gives 2.
        val doc_type = if (type == "signatur_list") 1 else 2
        val file = File(path)
        // This is the size in kilobytes, used only in the log below; for example, 2048 bytes gives
        // 2.0.
        var file_size: Float = file.length().toFloat() / 1024
        Log.e(TAG, "size=$file_size , path=${file.absoluteFile}")
        val requestBody = RequestBody.create(MediaType.parse("image/png"), file)
        val fileToUpload = MultipartBody.Part.createFormData("file", file.getName(), requestBody)
        val myAPIService = APIManager.getAPIService()
        // If missing, the auth token falls back to "0" and the user id to 0, so the call is still
        // made.
        val call = myAPIService.uploadImages(getPrefs().get("auth_token", "0")!!, getPrefs().get("pk_user_id", 0).nullSafe(), doc_type, fileToUpload)


        // Every outcome hides the progress dialog that permissionGranted opened.
        call?.enqueue(object : Callback<UploadImageModel> {
            override fun onFailure(call: Call<UploadImageModel>, t: Throwable) {
                JLog.e(TAG, "error ${t.localizedMessage}")
                hideProgressDialog()
                showToast(this@DrawSignActivity, getString(R.string.api_error_msg))
            }

            override fun onResponse(call: Call<UploadImageModel>, response: Response<UploadImageModel>) {
                hideProgressDialog()
                if (response.code() == 200) {
                    val dataDict: UploadImageData = response.body()!!.dataDict
                    // Takes the part after the last slash. For example, "a/b/sig.png" gives
                    // "sig.png" and then "Uploaded_sig.png", while a path with no slash gives
                    // lastIndexOf -1, so the whole string is kept.
                    val name = dataDict.imagePath.substring(dataDict.imagePath.lastIndexOf('/') + 1)
                    val filename = "Uploaded_$name"
                    val localPath = this@DrawSignActivity.getFileName(fileName = filename)
                    // Moves the saved file to the new name, and that new path is then stored in
                    // dataDict and returned to the caller.
                    file.renameTo(File(localPath))
                    dataDict.localPath = localPath
                    drawSignViewModel.insert(response.body()!!.dataDict)
                    setResult(Activity.RESULT_OK, Intent().putExtra("data", localPath))
                    finish()
                } else if (response.code() == 203) {
                    showMessage(this@DrawSignActivity, "Authentication Failed.")
                } else {
                    showToast(this@DrawSignActivity, getString(R.string.api_error_msg))
                }

            }

        })
    }

    /**
     * Clears only the selection marker drawn over each swatch; the inkShape backgrounds stay.
     */
    private fun resteColor() {
        colorImg1.setImageResource(0)
        colorImg2.setImageResource(0)
        colorImg3.setImageResource(0)
        colorImg4.setImageResource(0)
    }

    /**
     * A pos outside 0 to 3 leaves every swatch unmarked and the pen colour unchanged. This does
     * not write "ink_color" back to preferences.
     */
    private fun setInk(pos: Int) {
        resteColor()
        when (pos) {
            0 -> {
                colorImg1.setImageResource(R.drawable.color_select_shape)
                signatureView.setPenColor(ContextCompat.getColor(this, inkColors.get(0)))
            }
            1 -> {
                colorImg2.setImageResource(R.drawable.color_select_shape)
                signatureView.setPenColor(ContextCompat.getColor(this, inkColors.get(1)))
            }
            2 -> {
                colorImg3.setImageResource(R.drawable.color_select_shape)
                signatureView.setPenColor(ContextCompat.getColor(this, inkColors.get(2)))
            }
            3 -> {
                colorImg4.setImageResource(R.drawable.color_select_shape)
                signatureView.setPenColor(ContextCompat.getColor(this, inkColors.get(3)))
            }
        }
    }

    /**
     * Passing the result on to runtimePermission is what makes the listener's permissionGranted or
     * permissionDenied run.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        runtimePermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

}

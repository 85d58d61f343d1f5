/*
 * Lets the user rotate and crop an image passed in either as raw bytes or as a file path, then
 * saves the crop and returns its URI to the caller. The done button starts an asynchronous save,
 * and its outcome arrives only in the completion listener, which closes the progress dialog and
 * then either finishes with RESULT_OK or leaves the screen open.
 */
package com.prilaria.sign.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import com.prilaria.sign.R
import com.prilaria.sign.bottomSheets.CropRatioBottomSheet
import com.prilaria.sign.utils.getFileName
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.utils.showToast
import com.theartofdev.edmodo.cropper.CropImageView
import kotlinx.android.synthetic.main.activity_crop.*
import java.io.File

class CropActivity : BaseActivity() {
    private val TAG = javaClass.simpleName
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop)
        // Bytes take priority; only when they are absent is the "data" extra read as a local file
        // path.
        if (intent.hasExtra("byteArray")) {
            runOnUiThread {
                val byteArray = intent.extras!!.get("byteArray") as ByteArray
                val bitmap =
                    BitmapFactory.decodeByteArray(byteArray, 0,
                        byteArray.size)
                cropImageView.setImageBitmap(bitmap)
            }
        } else {
            cropImageView.setImageUriAsync(
                Uri.fromFile(File(intent.getStringExtra("data"))))
        }

        rotateLeftImg.setOnClickListener {
            // Moving 0 to 360 first means a left turn from 0 gives 270 rather than -90.
            if (cropImageView.rotatedDegrees == 0)
                cropImageView.rotatedDegrees = 360;
            cropImageView.rotatedDegrees =
                cropImageView.rotatedDegrees  - 90
        }
        rotateRightImg.setOnClickListener {
            // Likewise, 360 is reset to 0 so a right turn from 360 gives 90 rather than 450.
            if (cropImageView.rotatedDegrees == 360)
                cropImageView.rotatedDegrees = 0;
            cropImageView.rotatedDegrees =
                cropImageView.rotatedDegrees  + 90
        }
        ratioImg.setOnClickListener {
           CropRatioBottomSheet().show(supportFragmentManager, TAG)
        }
        cancelTxt.setOnClickListener {
            finish()
        }
        doneTxt.setOnClickListener {
            // The dialog stays up until onCropImageComplete runs, whether the save succeeds or
            // fails.
            showProgressDialog(this@CropActivity)
            val storageFileUri = getFileName()
            cropImageView.saveCroppedImageAsync(Uri.fromFile(File(storageFileUri)))

        }

        cropImageView.setOnCropImageCompleteListener(object :
            CropImageView.OnCropImageCompleteListener {
            override fun onCropImageComplete(
                view: CropImageView?,
                result: CropImageView.CropResult?
            ) {
                hideProgressDialog()
                // A failed save is shown here and the screen stays for another try
                if (result?.isSuccessful != true) return showToast(this@CropActivity, getString(R.string.api_error_msg))
                val data = Intent()
                // This runs only on success, so result is non-null here, and the caller receives
                // the saved file's URI as a string under the same "data" key that carries the
                // input path.
                data.putExtra("data", result!!.uri.toString())
                // The caller's position is echoed back unchanged so it can tell which item was
                // cropped; if none was sent, no "pos" is returned.
                if (intent.hasExtra("pos")) {
                    data.putExtra("pos", intent.getIntExtra("pos", 0))
                }
                setResult(Activity.RESULT_OK, data)
                finish()
            }

        })

    }

    override fun showPushMesage(message: String) {
        cropImageView.showSnakbar(message)
    }

}

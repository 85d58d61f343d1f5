/*
 * Lets the user turn an image into a stamp, signature or initials with a transparent background,
 * then uploads it. On creation it opens Crop2Activity with the incoming image path. When the crop
 * comes back, it loads the cropped file into a HoverView, where a seek bar drives the erase
 * threshold. Tapping the left option runs doAsync, which saves the edited bitmap and records its
 * path, then calls UploadStamp. A successful upload renames the saved file, stores the server's
 * record through the view model and returns the final path to the caller. The type extra chooses
 * both the preference list and the kind number sent to the server.
 */
package com.prilaria.sign.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.ViewGroup
import android.widget.SeekBar

import com.prilaria.sign.R
import com.prilaria.sign.apiHelper.APIManager
import com.prilaria.sign.models.uploadImagesModel.UploadImageModel
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.getFileName
import com.prilaria.sign.utils.nullSafe
import com.prilaria.sign.utils.saveImage
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.utils.showToast
import com.prilaria.sign.viewmodels.CreateStampViewModel
import com.prilaria.sign.widgets.HoverView

import java.io.File

import kotlinx.android.synthetic.main.activity_create_stamp.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateStampActivity : BaseActivity() {
    private val TAG = this::class.java.simpleName

    /**
     * Used when no "type" extra arrives; it is both a preference key and, through UploadStamp's
     * mapping, kind 3.
     */
    private var type = "stamp_list"

    /**
     * Assigned only in onActivityResult after a successful crop, so the seek bar and doAsync rely
     * on that having happened.
     */
    private lateinit var mHoverView: HoverView
    private val mCreateStampViewModel: CreateStampViewModel by lazy {
        CreateStampViewModel(application)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_stamp)

        // Request code 505 is matched in onActivityResult, and the crop screen sends back the
        // cropped file's path under "data".
        startActivityForResult(
            Intent(this, Crop2Activity::class.java)
            .putExtra("data", intent.getStringExtra("data")), 505)

        if (intent.hasExtra("header"))
            toolbar.header = intent.getStringExtra("header")!!

        if(intent.hasExtra("type")) {
            type = intent.getStringExtra("type")!!
        }

        magicSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean)
            {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // The threshold is the inverse of the slider, so with max 100 and progress 30 the
            // threshold is 70; the erase runs once per drag, when the touch ends.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mHoverView.setMagicThreshold(magicSeekbar.max - seekBar.progress)
                mHoverView.magicEraseBitmap()
                mHoverView.invalidateView()
            }
        })

        backImg.setOnClickListener { onBackPressed() }
        // The upload starts from doAsync's onPostExecute, only after the image has been saved and
        // its path recorded.
        leftOptionTxt.setOnClickListener { doAsync().execute()  }

    }

    override fun showPushMesage(message: String) {
        showSnakbar(mLayout, message)
    }

    private fun UploadStamp(imgPath : String) {
        // "signatur_list" maps to 1 and "initials_list" to 2; anything else, including the default
        // "stamp_list", maps to 3.
        val sType = when (type) {
            "signatur_list" -> 1
            "initials_list" -> 2
            else -> 3
        }

        val file = File(imgPath)
        val fileSizeInBytes = file.length()
        // Convert the bytes to Kilobytes (1 KB = 1024 Bytes)
        val fileSizeInKB = fileSizeInBytes.toFloat() / 1024
        Log.e(TAG, "size="+fileSizeInKB+" , path="+file.absoluteFile)

        val requestFile = RequestBody.create(MediaType.parse("image/png"), file)
        // The PNG is sent under the multipart field "file" with its name on disk.
        val fileToUpload = MultipartBody.Part.createFormData("file", file.name, requestFile)

        // A missing auth token is sent as "0" and a missing user id as 0.
        APIManager.getAPIService().uploadImages(PreferenceHelper.get(prefs, "auth_token", "0")!!, PreferenceHelper.get(prefs, "pk_user_id", 0).nullSafe(), sType, fileToUpload).enqueue(object : Callback<UploadImageModel> {
            override fun onFailure(call: Call<UploadImageModel>?, t: Throwable?) {
                JLog.e(TAG, "error " + t!!.localizedMessage)
                hideProgressDialog()
                this@CreateStampActivity.showToast( this@CreateStampActivity.getString(R.string.api_error_msg))
            }
            override fun onResponse(call: Call<UploadImageModel>?, response: Response<UploadImageModel>?) {
                hideProgressDialog()
                if (response != null && response.code() == 200) {
                    val dataDict = response.body()!!.dataDict

                    // Only the last segment of the server's imagePath is kept, so ".../abc.png"
                    // becomes "Uploaded_abc.png" before getFileName resolves it.
                    val mFileName = this@CreateStampActivity.getFileName(fileName = "Uploaded_"+ dataDict.imagePath.substring(dataDict.imagePath.lastIndexOf('/') + 1))
                    file.renameTo(File(mFileName))
                    // The record is given the renamed path before it goes into the view model, so
                    // the stored entry points to the local copy.
                    dataDict.localPath = mFileName
                    MediaScannerConnection.scanFile(this@CreateStampActivity, arrayOf(mFileName), null) { _, _ -> }
                    mCreateStampViewModel.insert(response.body()!!.dataDict)

                    // If the rename succeeded, nothing exists at imgPath any more, so only the
                    // media scan runs; errors here are swallowed so the result is still returned.
                    try {
                        //delete old file
                        val file = File(imgPath)
                        if (file.exists()) {
                            file.delete()
                        }
                        MediaScannerConnection.scanFile(this@CreateStampActivity, arrayOf(imgPath), null) { _, _ -> }
                    } catch (e: Exception) { }

                    setResult(RESULT_OK,
                        Intent()
                        .putExtra("data", mFileName))
                    finish()
                } else if (response?.code() == 203){
                    this@CreateStampActivity.showMessage(this@CreateStampActivity, "Authentication Failed.")
                } else {
                    this@CreateStampActivity.showToast( this@CreateStampActivity.getString(R.string.api_error_msg))
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the crop request is handled here. A cancelled crop closes this screen too, since
        // there is nothing to edit.
        if (requestCode == 505) {
            if (resultCode == Activity.RESULT_OK) {
                val imgPath = data!!.getStringExtra("data")
                JLog.e(TAG, imgPath!!)

                val mWidth = resources.displayMetrics.widthPixels
                val bitmap =  MediaStore.Images.Media.getBitmap(this.contentResolver, Uri.fromFile( File(imgPath)))
                Log.e(TAG, "bitmap="+ bitmap.height+","+ bitmap.width+" ,view="+mWidth)

                // The image is forced into a square as wide as the screen, whatever its aspect
                // ratio; a 1080-pixel-wide screen gives 1080×1080.
                val scaled = Bitmap.createScaledBitmap(bitmap, mWidth, mWidth, false)
                mHoverView = HoverView(this@CreateStampActivity, scaled, scaled.width, scaled.height, mWidth, mWidth)
                mHoverView.layoutParams = ViewGroup.LayoutParams(mWidth, mWidth)
                mLayout.addView(mHoverView)
                // The slider and the threshold both start at half, so the first erase matches what
                // the slider shows.
                magicSeekbar.progress = magicSeekbar.max/2
                mHoverView.setMagicThreshold(magicSeekbar.max/2)
                mHoverView.magicEraseBitmap()
                mHoverView.invalidateView( )

                // The cropped file is no longer needed once its bitmap is in memory, so it is
                // deleted and the media store is rescanned.
                try {
                    //delete old file
                    val file = File(imgPath)
                    if (file.exists()) {
                        file.delete()
                        MediaScannerConnection.scanFile(this, arrayOf(imgPath), null) { path, uri ->
                            Log.e("ExternalStorage", "Scanned $path:")
                            Log.e("ExternalStorage", "-> uri=$uri")
                        }
                    }
                } catch (e: Exception) { }

             } else {
                finish()
            }

        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Saves the edited image off the main thread while a progress dialog is shown, then hands the
     * path to UploadStamp on the main thread.
     */
    inner class doAsync : AsyncTask<Void, Void, String>() {

        override fun onPreExecute() {
            showProgressDialog(this@CreateStampActivity)
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: Void?): String {
            val imgPath = this@CreateStampActivity.saveImage(mHoverView.saveDrawnBitmap())

            // The new path is put at index 0, so the list under this type's key keeps the newest
            // image first.
            var images = PreferenceHelper.getArrayList(prefs, type)
            images.add(0, imgPath )
            PreferenceHelper.saveArrayList(prefs, images, type)

            JLog.e(TAG, imgPath)

            return imgPath
        }

        override fun onPostExecute(path: String) {
            UploadStamp(path)

            super.onPostExecute(path)
        }
    }
}

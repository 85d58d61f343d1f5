/*
 * Shows the image whose path arrives in the "data" extra inside a crop view. Tapping the left
 * option runs doAsync, which saves the cropped region on a background thread and puts its path in
 * the result under "data". The task then dismisses its dialog and finishes, returning the path to
 * the caller. Leaving with the back button sets no result, so the caller receives a cancellation.
 */
package com.prilaria.sign.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle

import com.prilaria.sign.R
import com.prilaria.sign.utils.saveImage
import com.prilaria.sign.utils.showSnakbar

import kotlinx.android.synthetic.main.activity_crop2.*

class Crop2Activity : BaseActivity() {

    private val TAG = this::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop2)

        imageCrop.setImageFilePath(intent.getStringExtra("data"))

        leftOptionTxt.setOnClickListener {
            doAsync().execute()
        }
        backImg.setOnClickListener { onBackPressed() }

    }

    override fun showPushMesage(message: String) {
        showSnakbar(imageCrop, message)
    }

    inner class doAsync : AsyncTask<Void, Void, Void>() {

        /**
         * The dialog is created with the task and is shown before the save and dismissed after it.
         */
        private val dialog = ProgressDialog(this@Crop2Activity)

        override fun onPreExecute() {
            dialog.setMessage("Please wait.")
            dialog.show()
            super.onPreExecute()
        }
        override fun doInBackground(vararg params: Void?): Void? {

            // The result is set right after saving, so it is already in place when onPostExecute
            // finishes the activity.
            val imgPath = this@Crop2Activity.saveImage(imageCrop.getCroppedImage())
            val returnIntent = Intent()
            returnIntent.putExtra("data", imgPath)
            setResult(Activity.RESULT_OK, returnIntent)

            return null
        }

        override fun onPostExecute(result: Void?) {
            dialog.dismiss()
            finish()
            super.onPostExecute(result)
        }
    }

}

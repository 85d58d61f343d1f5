package com.prilaria.sign.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.LiveData
import com.prilaria.sign.R
import com.prilaria.sign.adapter.SignImageAdapter
import com.prilaria.sign.models.uploadImagesModel.UploadImageData
import com.prilaria.sign.utils.isFileExists
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.utils.showToast
// activity_select_signature, activity_select_initial and activity_select_stamp share these ids.
import kotlinx.android.synthetic.main.activity_select_signature.*

/**
 * Body of the Select Signature / Initials / Stamp screens: a tap on a saved image returns RESULT_OK
 * with its local path under resultKey; addTxt makes a new image (create) and returns it the same way.
 */
abstract class SelectImageActivity(private val layout: Int, private val resultKey: String) : BaseActivity() {

    abstract val images: LiveData<MutableList<UploadImageData>>

    /** Downloads the image again and rewrites its row. */
    abstract fun updateImage(data: UploadImageData)

    /** Starts the screen that makes a new image, for request CREATE; it answers with the path in "data". */
    abstract fun create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
        val adapter = SignImageAdapter({ select(it) })
        recyclerView.adapter = adapter
        images.observe(this) { adapter.images = it }
        addTxt.setOnClickListener { create() }
        findViewById<View>(R.id.backImg).setOnClickListener { onBackPressed() }
    }

    private fun select(data: UploadImageData) {
        if (isFileExists(data.localPath)) {
            sendResult(data.localPath)
        } else {
            // The local copy is missing: fetch it again; the row refreshes when it is in.
            updateImage(data)
            showToast(getString(R.string.default_loading_message))
        }
    }

    private fun sendResult(path: String) {
        setResult(Activity.RESULT_OK, Intent().putExtra(resultKey, path))
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CREATE && resultCode == Activity.RESULT_OK) {
            sendResult(data!!.getStringExtra("data")!!)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun showPushMesage(message: String) {
        showSnakbar(recyclerView, message)
    }

    companion object {
        const val CREATE = 604
    }
}

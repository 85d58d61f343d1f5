package com.prilaria.sign.activity

import android.app.Activity
import android.content.Intent
import com.prilaria.sign.R
import com.prilaria.sign.models.uploadImagesModel.UploadImageData
import com.prilaria.sign.utils.getImagePathFromUri
import com.prilaria.sign.viewmodels.SelectStampViewModel

/** Returns RESULT_OK with "imagepath" = the path of a saved or newly made stamp. */
class SelectStampActivity : SelectImageActivity(R.layout.activity_select_stamp, "imagepath") {

    private val mViewModel: SelectStampViewModel by lazy { SelectStampViewModel(application) }

    override val images get() = mViewModel.getAllImages()

    override fun updateImage(data: UploadImageData) = mViewModel.updateImage(data)

    /** A stamp is made from a photo: pick one, then CreateStampActivity crops and cleans it. */
    override fun create() {
        startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), PICK_IMAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            startActivityForResult(Intent(this, CreateStampActivity::class.java)
                .putExtra("data", getImagePathFromUri(data!!.data))
                .putExtra("type", "stamp_list"), CREATE)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        private const val PICK_IMAGE = 603
    }
}

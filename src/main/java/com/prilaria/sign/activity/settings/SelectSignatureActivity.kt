/*
 * Picks a saved signature: SelectImageActivity shows the images from SelectSignatureViewModel and
 * returns a tapped one's path under "data"; create opens DrawSignActivity for request CREATE, and
 * the base class returns its answer the same way.
 */
package com.prilaria.sign.activity.settings

import android.content.Intent
import com.prilaria.sign.R
import com.prilaria.sign.activity.SelectImageActivity
import com.prilaria.sign.models.uploadImagesModel.UploadImageData
import com.prilaria.sign.viewmodels.SelectSignatureViewModel

/** Returns RESULT_OK with "data" = the path of a saved or newly drawn signature. */
class SelectSignatureActivity : SelectImageActivity(R.layout.activity_select_signature, "data") {

    /**
     * Lazy, because application is only set once the activity is attached, after construction.
     */
    private val mViewModel: SelectSignatureViewModel by lazy { SelectSignatureViewModel(application) }

    override val images get() = mViewModel.getAllImages()

    override fun updateImage(data: UploadImageData) = mViewModel.updateImage(data)

    override fun create() {
        startActivityForResult(Intent(this, DrawSignActivity::class.java)
            .putExtra("header", getString(R.string.draw_your_signature))
            .putExtra("type", "signatur_list"), CREATE)
    }
}

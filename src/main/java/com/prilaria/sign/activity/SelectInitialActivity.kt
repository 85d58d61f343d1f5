/*
 * Initials version of the shared image picker. The base class lists the images from
 * SelectInitialsViewModel, and new initials are drawn in DrawSignActivity, whose returned path the
 * base passes back under "data".
 */
package com.prilaria.sign.activity

import android.content.Intent
import com.prilaria.sign.R
import com.prilaria.sign.activity.settings.DrawSignActivity
import com.prilaria.sign.models.uploadImagesModel.UploadImageData
import com.prilaria.sign.viewmodels.SelectInitialsViewModel

/** Returns RESULT_OK with "data" = the path of saved or newly drawn initials. */
class SelectInitialActivity : SelectImageActivity(R.layout.activity_select_initial, "data") {

    /**
     * Created on first access, which is the images read made by the base class's onCreate.
     */
    private val mViewModel: SelectInitialsViewModel by lazy { SelectInitialsViewModel(application) }

    override val images get() = mViewModel.getAllImages()

    override fun updateImage(data: UploadImageData) = mViewModel.updateImage(data)

    override fun create() {
        // The "type" extra is the only difference from the signature screen; the CREATE code
        // routes the answer to the base class's onActivityResult.
        startActivityForResult(Intent(this, DrawSignActivity::class.java)
            .putExtra("header", getString(R.string.draw_your_initials))
            .putExtra("type", "initials_list"), CREATE)
    }
}

/*
 * Stamps page of the Sign tab: a stamp starts as a photo the user picks, and that photo's file
 * path goes to CreateStampActivity. The grid and deletion come from SignImagesFragment and
 * StampsViewModel. The pick is a round trip under request code PICK_IMAGE, answered in
 * onActivityResult.
 */
package com.prilaria.sign.fragments.signPages

import android.app.Activity
import android.content.Intent
import androidx.core.os.bundleOf
import com.prilaria.sign.R
import com.prilaria.sign.activity.CreateStampActivity
import com.prilaria.sign.models.uploadImagesModel.UploadImageData
import com.prilaria.sign.utils.getImagePathFromUri
import com.prilaria.sign.viewmodels.StampsViewModel

class StampsFragment : SignImagesFragment(R.layout.fragment_stamps) {

    private val mViewModel: StampsViewModel by lazy { StampsViewModel(requireActivity().application) }

    override val images get() = mViewModel.allImages

    override fun delete(list: List<UploadImageData>) = mViewModel.delete(list)

    /** A stamp is made from a photo: pick one, then CreateStampActivity crops and cleans it. */
    override fun add() {
        startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), PICK_IMAGE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled pick does not return RESULT_OK, so nothing opens.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            startActivity(Intent(context, CreateStampActivity::class.java)
                .putExtra("data", requireContext().getImagePathFromUri(data!!.data))
                .putExtra("type", "stamp_list"))
        }
        // Passed on for every result so that codes this fragment does not own still reach the base
        // class.
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        private const val PICK_IMAGE = 603

        fun newInstance(pos: Int) = StampsFragment().apply { arguments = bundleOf("pos" to pos) }
    }
}

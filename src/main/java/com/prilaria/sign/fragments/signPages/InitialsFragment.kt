/*
 * Initials page of the Sign tab: it plugs InitialsViewModel's images and deletion into
 * SignImagesFragment, and adds new initials by opening DrawSignActivity in initials mode.
 */
package com.prilaria.sign.fragments.signPages

import android.content.Intent
import androidx.core.os.bundleOf
import com.prilaria.sign.R
import com.prilaria.sign.activity.settings.DrawSignActivity
import com.prilaria.sign.models.uploadImagesModel.UploadImageData
import com.prilaria.sign.viewmodels.InitialsViewModel

class InitialsFragment : SignImagesFragment(R.layout.fragment_initials) {

    private val mViewModel: InitialsViewModel by lazy { InitialsViewModel(requireActivity().application) }

    override val images get() = mViewModel.getAllImages()

    /**
     * Copies the selection into a mutable list, the type InitialsViewModel.delete takes.
     */
    override fun delete(list: List<UploadImageData>) = mViewModel.delete(list.toMutableList())

    override fun add() {
        startActivity(Intent(context, DrawSignActivity::class.java)
            .putExtra("header", getString(R.string.draw_your_initials))
            .putExtra("type", "initials_list"))
    }

    companion object {
        fun newInstance(pos: Int) = InitialsFragment().apply { arguments = bundleOf("pos" to pos) }
    }
}

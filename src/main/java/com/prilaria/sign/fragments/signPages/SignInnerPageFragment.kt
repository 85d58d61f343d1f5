/*
 * Signature page of the Sign tab: SignImagesFragment's grid fed by
 * SignInnerPageViewModel.allImages, with deletion passed straight through and new signatures drawn
 * in DrawSignActivity.
 */
package com.prilaria.sign.fragments.signPages

import android.content.Intent
import androidx.core.os.bundleOf
import com.prilaria.sign.R
import com.prilaria.sign.activity.settings.DrawSignActivity
import com.prilaria.sign.models.uploadImagesModel.UploadImageData
import com.prilaria.sign.viewmodels.SignInnerPageViewModel

class SignInnerPageFragment : SignImagesFragment(R.layout.fragment_sign_inner_page) {

    private val mViewModel: SignInnerPageViewModel by lazy { SignInnerPageViewModel(requireActivity().application) }

    override val images get() = mViewModel.allImages

    override fun delete(list: List<UploadImageData>) = mViewModel.delete(list)

    /**
     * Differs from the initials page only in the header string and the "type" extra it sends to
     * DrawSignActivity.
     */
    override fun add() {
        startActivity(Intent(context, DrawSignActivity::class.java)
            .putExtra("header", getString(R.string.draw_your_signature))
            .putExtra("type", "signatur_list"))
    }

    companion object {
        fun newInstance(pos: Int) = SignInnerPageFragment().apply { arguments = bundleOf("pos" to pos) }
    }
}

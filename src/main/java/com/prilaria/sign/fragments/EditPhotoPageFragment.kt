/*
 * One page of a photo-editing pager that shows the image at the path in its arguments. Tapping the
 * close icon asks the hosting EditPhotoActivity to remove the picture at this page's pos. Pages
 * must be made through newInstance, and the host must be EditPhotoActivity.
 */
package com.prilaria.sign.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import com.bumptech.glide.Glide
import com.prilaria.sign.R
import com.prilaria.sign.activity.EditPhotoActivity
import com.prilaria.sign.utils.JLog

class EditPhotoPageFragment : BaseFragment() {
    private val TAG = javaClass.simpleName

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_photo_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // pos and path are read from the arguments each time, so they survive fragment recreation.
        Glide.with(this).load(requireArguments().getString(PATH)).into(requireView().findViewById<ImageView>(R.id.imageView))
        JLog.e(TAG, "Create ${requireArguments().getInt(POS)}")
        requireView().findViewById<ImageView>(R.id.closeImg).setOnClickListener {
            JLog.e(TAG, "remove ${requireArguments().getInt(POS)}")
            (activity as EditPhotoActivity).removePic(requireArguments().getInt(POS))
        }
    }

    /**
     * Reloads from the same argument path, so the image changes only if the file behind that path
     * changed, and it must be called while the view exists.
     */
    fun updatePath() {
        Glide.with(this).load(requireArguments().getString(PATH)).into(requireView().findViewById<ImageView>(R.id.imageView))

    }

    companion object {
        private const val POS = "pos"
        private const val PATH = "path"
        /**
         * Keeps position and path in the arguments bundle rather than in fields so that the system
         * can restore them.
         */
        fun newInstance(pos: Int, path: String) = EditPhotoPageFragment().apply {
            arguments = bundleOf(POS to pos, PATH to path)
        }
    }
}

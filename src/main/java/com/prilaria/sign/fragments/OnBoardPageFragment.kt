/*
 * One onboarding pager page that shows a title and a drawable passed in through newInstance.
 */
package com.prilaria.sign.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.prilaria.sign.R

class OnBoardPageFragment : Fragment() {
    private val TAG = javaClass.simpleName

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_on_board_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Title and image are read from the arguments, so they are restored after recreation.
        requireView().findViewById<TextView>(R.id.titleTxt).text = requireArguments().getString(TITLE)
        requireView().findViewById<ImageView>(R.id.onboardImg).setImageResource(requireArguments().getInt(IMAGE))
    }

    companion object {
        private const val POS = "pos"
        private const val TITLE = "title"
        private const val IMAGE = "image"
        /**
         * image is a drawable resource id, as setImageResource expects, not a bitmap or a path.
         */
        fun newInstance(pos: Int, title: String, image: Int) = OnBoardPageFragment().apply {
            arguments = bundleOf(POS to pos, TITLE to title, IMAGE to image)
        }
    }
}

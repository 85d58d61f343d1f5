/*
 * One page of a new-document pager that shows the host activity's image for its position beneath a
 * sticker layer, onto which the activity can place drawable or text stickers. The image comes from
 * NewDocumentActivity.pathsList at the pos argument, so the host must be that activity and the
 * list must hold that index. onViewCreated gives stickers a delete icon at top-left and a zoom
 * icon at bottom-right. The addSticker overloads need the view to exist.
 */
package com.prilaria.sign.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.prilaria.sign.R
import com.prilaria.sign.activity.NewDocumentActivity
import com.xiaopo.flying.sticker.BitmapStickerIcon
import com.xiaopo.flying.sticker.DeleteIconEvent
import com.xiaopo.flying.sticker.DrawableSticker
import com.xiaopo.flying.sticker.StickerView
import com.xiaopo.flying.sticker.TextSticker
import com.xiaopo.flying.sticker.ZoomIconEvent
import java.util.Arrays

class NewDocuPageFragment : Fragment() {
    private val TAG = javaClass.simpleName

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_new_docu_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // pos indexes the host's list directly; for example, pos 2 loads the third path.
        Glide.with(this).load((activity as NewDocumentActivity).pathsList[requireArguments().getInt(POS)]).into(requireView().findViewById<ImageView>(R.id.imageView))
        val deleteIcon = BitmapStickerIcon(ContextCompat.getDrawable(requireContext(), R.drawable.close_circle_icon), BitmapStickerIcon.LEFT_TOP)
        deleteIcon.iconEvent = DeleteIconEvent()
        val zoomIcon = BitmapStickerIcon(ContextCompat.getDrawable(requireContext(), R.drawable.sticker_zoom_icon), BitmapStickerIcon.RIGHT_BOTOM)
        zoomIcon.iconEvent = ZoomIconEvent()
        // Setting the icons here makes them apply to every sticker added later through addSticker.
        requireView().findViewById<StickerView>(R.id.stickerView).icons = Arrays.asList(deleteIcon, zoomIcon)
    }

    fun addSticker(drawable: DrawableSticker) {
        // requireView throws if this runs before onCreateView or after the view is destroyed.
        requireView().findViewById<StickerView>(R.id.stickerView).addSticker(drawable)

    }

    fun addSticker(drawable: TextSticker) {
        requireView().findViewById<StickerView>(R.id.stickerView).addSticker(drawable)

    }

    companion object {
        private const val POS = "pos"
        private const val BYTEARRAY = "byteArray"
        fun newInstance(pos: Int, byteArray: ByteArray) = NewDocuPageFragment().apply {
            arguments = bundleOf(POS to pos, BYTEARRAY to byteArray)
        }

        /**
         * Only pos is stored, because the page image comes from the activity's list.
         */
        fun newInstance(pos: Int) = NewDocuPageFragment().apply {
            arguments = bundleOf(POS to pos)
        }
    }


}

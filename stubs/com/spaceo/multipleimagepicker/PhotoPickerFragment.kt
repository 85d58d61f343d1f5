// Stand-in for the multiple image picker (com.spaceo.multipleimagepicker): the picker dialog.
package com.spaceo.multipleimagepicker

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File

/**
 * A grid of the device's images (MediaStore, newest first, as file:// Uris of their files). Tapping one selects or unselects it,
 * up to the maximum (or one when not multiple); Done hands the selection, in tap order, to the
 * Callback: the parent fragment if it is one, otherwise the activity.
 */
class PhotoPickerFragment : DialogFragment() {

    interface Callback {
        fun onImagesPicked(photos: ArrayList<Uri?>)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, requireArguments().getInt(THEME))
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val max = if (args.getBoolean(MULTIPLE)) args.getInt(MAX_SELECTION) else 1
        val images = ArrayList<Uri>()
        requireContext().contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
            null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")?.use {
            while (it.moveToNext()) images.add(Uri.fromFile(File(it.getString(0))))
        }
        val picked = ArrayList<Uri?>()
        val size = resources.displayMetrics.widthPixels / COLUMNS
        val grid = RecyclerView(requireContext())
        grid.layoutManager = GridLayoutManager(requireContext(), COLUMNS)
        grid.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = images.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(size, size)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val view = holder.itemView as ImageView
                val uri = images[position]
                PhotoPicker.imageLoader.loadImage(view.context, view, uri)
                view.alpha = if (uri in picked) 0.4f else 1f
                view.setOnClickListener {
                    if (!picked.remove(uri) && picked.size < max) picked.add(uri)
                    notifyItemChanged(position)
                }
            }
        }
        val done = Button(requireContext()).apply {
            setText(android.R.string.ok)
            setOnClickListener {
                ((parentFragment ?: activity) as Callback).onImagesPicked(picked)
                dismiss()
            }
        }
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            addView(grid, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(done)
        }
    }

    companion object {
        private const val COLUMNS = 3
        private const val MULTIPLE = "multiple"
        private const val MAX_SELECTION = "maxSelection"
        private const val THEME = "theme"

        /** allowCamera is taken for the call; this picker offers no camera. */
        fun newInstance(multiple: Boolean, allowCamera: Boolean, maxSelection: Int, theme: Int) = PhotoPickerFragment().apply {
            arguments = Bundle().apply {
                putBoolean(MULTIPLE, multiple)
                putInt(MAX_SELECTION, maxSelection)
                putInt(THEME, theme)
            }
        }
    }
}

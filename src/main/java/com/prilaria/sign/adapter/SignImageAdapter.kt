package com.prilaria.sign.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.prilaria.sign.R
import com.prilaria.sign.models.uploadImagesModel.UploadImageData
import com.prilaria.sign.utils.isFileExists
import kotlinx.android.synthetic.main.item_sign_image.view.*

/**
 * Grid of saved signature, initials or stamp images. A tap goes to onClick. When onSelect is given,
 * a long press toggles the image in selected (marked by checkImg) and then calls onSelect.
 */
class SignImageAdapter(
    val onClick: (UploadImageData) -> Unit,
    val onSelect: (() -> Unit)? = null
) : RecyclerView.Adapter<SignImageAdapter.ImageHolder>() {

    /** pkUploadId of every selected image. */
    val selected = HashSet<Int>()

    var images: List<UploadImageData> = listOf()
        set(value) {
            field = value
            // Rows deleted meanwhile leave the selection.
            selected.retainAll(value.map { it.pkUploadId })
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder =
        ImageHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sign_image, parent, false))

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        holder.bindData(images[position])
    }

    override fun getItemCount(): Int = images.size

    inner class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(data: UploadImageData) {
            // The local copy when it was downloaded, else the server URL.
            Glide.with(itemView).load(if (isFileExists(data.localPath)) data.localPath else data.imagePath).into(itemView.imageView)
            itemView.checkImg.visibility = if (data.pkUploadId in selected) View.VISIBLE else View.GONE
            itemView.setOnClickListener { onClick(data) }
            if (onSelect != null) {
                itemView.setOnLongClickListener {
                    if (!selected.remove(data.pkUploadId)) selected.add(data.pkUploadId)
                    notifyItemChanged(adapterPosition)
                    onSelect.invoke()
                    true
                }
            }
        }
    }
}

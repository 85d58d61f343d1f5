/*
 * Adapts Glide to the image picker's ImageLoader interface, loading each Uri centre-cropped into
 * the given ImageView.
 */
package com.prilaria.sign.utils

import android.content.Context
import android.net.Uri
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.spaceo.multipleimagepicker.helper.ImageLoader

class GlideImageLoader : ImageLoader {
    override fun loadImage(context: Context, view: ImageView, uri: Uri) {
        Glide.with(context).load(uri).centerCrop().into(view)
    }
}

// Stand-in for the multiple image picker (com.spaceo.multipleimagepicker): how the app loads thumbnails.
package com.spaceo.multipleimagepicker.helper

import android.content.Context
import android.net.Uri
import android.widget.ImageView

interface ImageLoader {
    fun loadImage(context: Context, view: ImageView, uri: Uri)
}

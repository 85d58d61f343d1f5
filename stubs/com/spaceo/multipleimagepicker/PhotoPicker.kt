// Stand-in for the multiple image picker (com.spaceo.multipleimagepicker): its set-up call.
package com.spaceo.multipleimagepicker

import com.spaceo.multipleimagepicker.helper.ImageLoader

object PhotoPicker {
    internal lateinit var imageLoader: ImageLoader

    /** authority is the library's FileProvider for camera shots; this picker has no camera. */
    fun init(loader: ImageLoader, authority: String) {
        imageLoader = loader
    }
}

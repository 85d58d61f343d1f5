/*
 * Stamp entry holding a type code, a resource int and optional upload data.
 */
package com.prilaria.sign.models

import com.prilaria.sign.models.uploadImagesModel.UploadImageData

data class StampModel(
    val type: Int,
    val resource: Int,
    val uploadData: UploadImageData? = null
)

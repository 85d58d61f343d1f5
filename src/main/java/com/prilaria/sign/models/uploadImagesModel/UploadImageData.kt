/*
 * Describes one uploaded image: the first four fields come from annotated JSON keys, and the last
 * four have no @SerializedName.
 */
package com.prilaria.sign.models.uploadImagesModel

import com.google.gson.annotations.SerializedName

/**
 * isSync and localPath are var, so they can be updated after construction; type and resource are
 * fixed once the object is built.
 */
data class UploadImageData(
    @SerializedName("image_path")
    val imagePath: String,
    @SerializedName("is_general")
    val isGeneral: Int,
    @SerializedName("pk_upload_id")
    val pkUploadId: Int,
    @SerializedName("upload_type")
    val uploadType: String,

    var isSync: Boolean,

    var localPath: String,

    val type: Int,

    val resource: Int
)

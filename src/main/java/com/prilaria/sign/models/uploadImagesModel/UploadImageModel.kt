/*
 * Wraps a single-upload response whose one UploadImageData object sits under "data_dict", unlike
 * GetUploadImageModel, which reads a list from "data".
 */
package com.prilaria.sign.models.uploadImagesModel

import com.google.gson.annotations.SerializedName

data class UploadImageModel(
    @SerializedName("code")
    val code: Int,
    @SerializedName("data_dict")
    val dataDict: UploadImageData,
    @SerializedName("message")
    val message: String
)

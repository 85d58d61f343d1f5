/*
 * Wraps a response that lists uploaded images: the "data" key maps to the list stored in dataDict,
 * next to a code and message.
 */
package com.prilaria.sign.models.uploadImagesModel

import com.google.gson.annotations.SerializedName

data class GetUploadImageModel(
    @SerializedName("code")
    val code: Int,
    @SerializedName("data")
    val dataDict: List<UploadImageData>,
    @SerializedName("message")
    val message: String
)

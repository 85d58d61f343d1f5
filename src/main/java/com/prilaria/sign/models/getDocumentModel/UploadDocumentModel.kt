/*
 * Wraps a response carrying one document record under data_dict, not a list, plus code and
 * message.
 */
package com.prilaria.sign.models.getDocumentModel

import com.google.gson.annotations.SerializedName

data class UploadDocumentModel(
    @field:SerializedName("code")
    val code: Int,
    @field:SerializedName("data_dict")
    val dataDict: GetDocumentData,
    @field:SerializedName("message")
    val message: String
)

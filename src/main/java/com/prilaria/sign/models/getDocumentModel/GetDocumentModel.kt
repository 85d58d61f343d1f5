/*
 * Wraps a response whose data key lists document records, next to a code and message.
 */
package com.prilaria.sign.models.getDocumentModel

import com.google.gson.annotations.SerializedName

data class GetDocumentModel(
    @field:SerializedName("code")
    val code: Int,
    @field:SerializedName("data")
    val data: List<GetDocumentData>,
    @field:SerializedName("message")
    val message: String
)

/*
 * Wraps the share-via-email response: a status code, a message and the list of ShareViaEmailData
 * entries under the JSON key "data".
 */
package com.prilaria.sign.models.shareViaEmailModels

import com.google.gson.annotations.SerializedName

data class ShareViaEmailModels(
    @SerializedName("code")
    val code: Int,

    @SerializedName("data")
    val shareViaEmailData: List<ShareViaEmailData>,

    @SerializedName("message")
    val message: String
)

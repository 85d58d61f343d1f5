/*
 * Parsed reply of a documents request: a numeric code, a message, and two Documents lists, data
 * and sign_data, each null when its key is absent.
 */
package com.prilaria.sign.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetDocumentsV1Response {
    @SerializedName("code")
    @Expose
    val code: Int? = null

    @SerializedName("data")
    @Expose
    val data: List<Documents>? = null

    @SerializedName("sign_data")
    @Expose
    val signData: List<Documents>? = null

    @SerializedName("message")
    @Expose
    val message: String? = null
}

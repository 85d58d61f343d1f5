/*
 * Holds the footer response envelope: a status code, a message and the footer record nested under
 * data_dict.
 */
package com.prilaria.sign.models.getUserFooterModel

import com.google.gson.annotations.SerializedName

data class GetUserFooterModel(
    @SerializedName("code")
    val code: Int,
    @SerializedName("data_dict")
    val dataDict: GetUserFooterData,
    @SerializedName("message")
    val message: String
)

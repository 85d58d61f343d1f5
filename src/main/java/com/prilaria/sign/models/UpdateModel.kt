/*
 * Parsed reply holding a numeric code and a message, both declared non-null.
 */
package com.prilaria.sign.models

import com.google.gson.annotations.SerializedName

data class UpdateModel(
    @SerializedName("code")
    val code:Int,
    @SerializedName("message")
    val message:String
)

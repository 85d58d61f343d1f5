/*
 * Wraps the login response: a status code, a message and the user record, parsed as DataDict,
 * under data_dict.
 */
package com.prilaria.sign.models.loginModels

import com.google.gson.annotations.SerializedName

data class LoginModel(
    @SerializedName("code")
    val code: Int,
    @SerializedName("data_dict")
    val dataDict: DataDict,
    @SerializedName("message")
    val message: String
)

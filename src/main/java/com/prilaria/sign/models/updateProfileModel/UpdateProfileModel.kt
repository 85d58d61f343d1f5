/*
 * Wraps a profile update response whose single UpdateProfileData object sits under the "data_dict"
 * key, next to a code and message.
 */
package com.prilaria.sign.models.updateProfileModel

import com.google.gson.annotations.SerializedName

data class UpdateProfileModel(
    @SerializedName("code")
    val code: Int,
    @SerializedName("data_dict")
    val dataDict: UpdateProfileData,
    @SerializedName("message")
    val message: String
)

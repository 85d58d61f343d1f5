/*
 * Gson response wrapper that pairs a numeric code and a message with the SubscriptionDict parsed
 * from the data_dict key.
 */
package com.prilaria.sign.models.verifySubscriptionModel

import com.google.gson.annotations.SerializedName

data class VerifyUserSubscriptionModel(
    @SerializedName("code")
    val code: Int,
    @SerializedName("data_dict")
    val dataDict: SubscriptionDict,
    @SerializedName("message")
    val message: String
)

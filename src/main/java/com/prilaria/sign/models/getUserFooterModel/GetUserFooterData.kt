/*
 * Gson maps the footer object's snake_case JSON keys onto these three typed properties.
 */
package com.prilaria.sign.models.getUserFooterModel

import com.google.gson.annotations.SerializedName

data class GetUserFooterData(
    @SerializedName("footer_text")
    val footerText: String,
    @SerializedName("pk_footer_id")
    val pkFooterId: Int,
    @SerializedName("pk_user_id")
    val pkUserId: Int
)

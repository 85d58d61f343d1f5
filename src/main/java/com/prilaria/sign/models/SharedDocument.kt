/*
 * One person a document is shared with: email, token, signing position, status, name, action, user
 * id and decline or sign time, all nullable strings. orderBy, status and statusText are vals,
 * filled only by parsing; the rest are vars, so entries can also be filled in code, for example
 * for a RequestEditSigners list.
 */
package com.prilaria.sign.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SharedDocument {

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("email_token")
    @Expose
    var email_token: String? = null

    @SerializedName("order_by")
    @Expose
    val orderBy: String? = null

    @SerializedName("status")
    @Expose
    val status: String? = null

    @SerializedName("status_text")
    @Expose
    val statusText: String? = null

    @SerializedName("user_name")
    @Expose
    var userName: String? = null

    @SerializedName("action")
    @Expose
    var action: String? = null

    @SerializedName("user_id")
    @Expose
    var userId: String? = null

    @SerializedName("declined_at")
    @Expose
    var declinedAt: String? = null

    @SerializedName("signed_at")
    @Expose
    var signedAt: String? = null

}

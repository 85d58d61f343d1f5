/*
 * Read-only signer entry with name, email, order, status and status text;
 * UploadSignDocumentResponse lists these instead of SharedDocument.
 */
package com.prilaria.sign.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SharedDocuments {
    @SerializedName("user_name")
    @Expose
    val userName: String? = null

    @SerializedName("email")
    @Expose
    val email: String? = null

    @SerializedName("order_by")
    @Expose
    val orderBy: String? = null

    @SerializedName("status")
    @Expose
    val status: String? = null

    @SerializedName("status_text")
    @Expose
    val statusText: String? = null
}

/*
 * Immutable Gson-mapped record holding an expiry flag, a plan name and a signed-document count,
 * read from snake_case keys.
 */
package com.prilaria.sign.models.verifySubscriptionModel

import com.google.gson.annotations.SerializedName

data class SubscriptionDict(
    @SerializedName("is_expired")
    val isExpired: Boolean,
    @SerializedName("plan")
    val plan: String,
    @SerializedName("signed_documents")
    val signedDocuments: Int
)

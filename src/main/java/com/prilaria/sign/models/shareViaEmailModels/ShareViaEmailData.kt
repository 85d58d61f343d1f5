/*
 * Describes one email entry of a share-via-email response, with each annotated field read by Gson
 * from the named JSON key.
 */
package com.prilaria.sign.models.shareViaEmailModels

import com.google.gson.annotations.SerializedName

/**
 * isAdded has no serialized key and is the only var, so it can be changed after parsing while the
 * other fields stay fixed.
 */
data class ShareViaEmailData(
    @SerializedName("email")
    val email: String,

    @SerializedName("is_sign_completed")
    val isSignCompleted: Int,

    @SerializedName("pk_user_id")
    val pkUserId: Int,

    var isAdded: Boolean = false,

    )

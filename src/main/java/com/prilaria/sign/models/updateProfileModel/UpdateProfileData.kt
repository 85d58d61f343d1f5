/*
 * Holds the user profile returned by an update, with each field read by Gson from the named JSON
 * key.
 */
package com.prilaria.sign.models.updateProfileModel

import com.google.gson.annotations.SerializedName

/**
 * isFbUser is read as a JSON boolean, while the other models here hold their flags, such as
 * isSignCompleted and isGeneral, as Int.
 */
data class UpdateProfileData(
    @SerializedName("company")
    val company: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("initials")
    val initials: String,
    @SerializedName("is_fb_user")
    val isFbUser: Boolean,
    @SerializedName("name")
    val name: String,
    @SerializedName("pk_user_id")
    val pkUserId: Int
)

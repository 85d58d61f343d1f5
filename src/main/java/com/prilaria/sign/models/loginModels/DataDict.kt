/*
 * Holds the user record nested under data_dict in the login response; Gson fills each property
 * from the snake_case key named in its annotation.
 */
package com.prilaria.sign.models.loginModels

import com.google.gson.annotations.SerializedName

/**
 * Most yes/no settings are typed Int, so Gson reads them from JSON numbers; isFbUser alone is
 * Boolean and is read from a JSON true or false, so any type change here must match what the
 * server sends.
 */
data class DataDict(
    @SerializedName("auth_token")
    val authToken: String,
    @SerializedName("copy_email")
    val copyEmail: String,
    @SerializedName("date_format")
    val dateFormat: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("forward_email")
    val forwardEmail: String,
    @SerializedName("ink_color")
    val inkColor: Int,
    @SerializedName("is_email_copy_enabled")
    val isEmailCopyEnabled: Int,
    @SerializedName("is_fb_signup")
    val isFbSignup: Int,
    @SerializedName("is_fb_user")
    val isFbUser: Boolean,
    @SerializedName("is_forward_copy_enabled")
    val isForwardCopyEnabled: Int,
    @SerializedName("is_guest")
    val isGuest: Int,
    @SerializedName("is_passcode_enabled")
    val isPasscodeEnabled: Int,
    @SerializedName("is_touch_id_enabled")
    val isTouchIdEnabled: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("passcode")
    val passcode: String,
    @SerializedName("pk_user_id")
    val pkUserId: Int,
    @SerializedName("text_format")
    val textFormat: String
)

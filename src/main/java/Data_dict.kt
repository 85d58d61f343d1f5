import com.google.gson.annotations.SerializedName

data class Data_dict (
    @SerializedName("pk_user_id") val pk_user_id: Int,
    @SerializedName("auth_token") val auth_token: String,
    @SerializedName("name") val name: String,
    @SerializedName("email") val email: String,
    @SerializedName("is_fb_user") val is_fb_user: Boolean,
    @SerializedName("passcode") val passcode: String,
    @SerializedName("is_passcode_enabled") val is_passcode_enabled: Int,
    @SerializedName("is_touch_id_enabled") val is_touch_id_enabled: Int,
    @SerializedName("ink_color") val ink_color:Int,
    @SerializedName("text_format") val text_format:String,
    @SerializedName("date_format") val date_format:String,

    @SerializedName("is_email_copy_enabled") val is_email_copy_enabled: Int,
    @SerializedName("is_forward_copy_enabled") val is_forward_copy_enabled: Int,
    @SerializedName("copy_email") val copy_email: String,
    @SerializedName("forward_email") val forward_email: String,

    @SerializedName("is_fb_signup") val is_fb_signup: Int,

    @SerializedName("is_guest") val is_guest: Int

)

/*
 * Gson fills this data class by mapping the JSON keys code, message and data_dict onto its
 * read-only fields.
 */
import com.google.gson.annotations.SerializedName
import com.prilaria.sign.models.loginModels.DataDict

data class SignUpModel (
    @SerializedName("code") val code: Int,
    @SerializedName ("message") val message: String,
    @SerializedName("data_dict") val data_dict: DataDict
)

/*
 * Retrofit builds the HTTP calls from these declarations. Each is a POST whose reply body is
 * parsed into the model type of its Call, which the caller then executes or enqueues. Most calls
 * send form-encoded fields, while uploadDocuments and uploadImages send multipart bodies with the
 * file as its own part. Calls on a user's data name the user by pk_user_id, and many also send
 * auth_token; Kotlin defaults such as is_guest let callers leave those fields out.
 */
package com.prilaria.sign.apiHelper

import com.prilaria.sign.models.UpdateModel
import com.prilaria.sign.models.getDocumentModel.GetDocumentModel
import com.prilaria.sign.models.getDocumentModel.UploadDocumentModel
import com.prilaria.sign.models.getUserFooterModel.GetUserFooterModel
import com.prilaria.sign.models.loginModels.LoginModel
import com.prilaria.sign.models.shareViaEmailModels.ShareViaEmailModels
import com.prilaria.sign.models.updateProfileModel.UpdateProfileModel
import com.prilaria.sign.models.uploadImagesModel.GetUploadImageModel
import com.prilaria.sign.models.uploadImagesModel.UploadImageModel
import com.prilaria.sign.models.verifySubscriptionModel.VerifyUserSubscriptionModel
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * The app's server API. Success is HTTP 200 with a JSON body, 203 means the auth token was not
 * accepted, and other errors come as a non-2xx status with a {code, message} body.
 */
interface APIServices {

    /**
     * Signs in with email and password; every sign-in and sign-up call here also sends fcm_token.
     */
    @FormUrlEncoded
    @POST("login")
    fun login(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("fcm_token") fcmToken: String
    ): Call<LoginModel>

    /** pkUserId is the current guest, whose account becomes the new one. */
    @FormUrlEncoded
    @POST("sign_up")
    fun signUp(
        @Field("name") name: String,
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("pk_user_id") pkUserId: Int,
        @Field("is_guest") isGuest: Int = 0,
        @Field("fcm_token") fcmToken: String
    ): Call<LoginModel>

    /**
     * is_guest defaults to 1 here, against 0 in signUp and loginWithFb, and the account is named
     * by device_id rather than by credentials.
     */
    @FormUrlEncoded
    @POST("guest_signup")
    fun guestSignup(
        @Field("device_id") uuid: String,
        @Field("is_guest") isGuest: Int = 1,
        @Field("fcm_token") fcmToken: String
    ): Call<LoginModel>

    /**
     * Like signUp, this sends pk_user_id and is_guest along with the Facebook id.
     */
    @FormUrlEncoded
    @POST("login_with_fb")
    fun loginWithFb(
        @Field("email") email: String,
        @Field("facebook_id") facebookId: String,
        @Field("name") name: String,
        @Field("pk_user_id") pkUserId: Int,
        @Field("is_guest") isGuest: Int = 0,
        @Field("fcm_token") fcmToken: String
    ): Call<LoginModel>

    /**
     * Takes only the email, with no token or user id.
     */
    @FormUrlEncoded
    @POST("forgot_password")
    fun forgotPassword(@Field("email") email: String): Call<UpdateModel>

    /**
     * Sends the old and the new password together with the token and the user id.
     */
    @FormUrlEncoded
    @POST("change_password")
    fun changePassword(
        @Field("auth_token") authToken: String,
        @Field("pk_user_id") pkUserId: Int,
        @Field("email") email: String,
        @Field("old_password") oldPassword: String,
        @Field("new_password") newPassword: String
    ): Call<UpdateModel>

    /**
     * Sends the token and the user id of the session being signed out.
     */
    @FormUrlEncoded
    @POST("logout")
    fun logout(
        @Field("auth_token") authToken: String,
        @Field("pk_user_id") pkUserId: Int
    ): Call<UpdateModel>

    /**
     * Sends every setting in one call; the is_ flags and ink_color go as numbers, and the emails,
     * formats and passcode as text.
     */
    @FormUrlEncoded
    @POST("update_app_settings")
    fun updateAppSettings(
        @Field("auth_token") authToken: String,
        @Field("pk_user_id") pkUserId: Int,
        @Field("is_forward_copy_enabled") isForwardCopyEnabled: Int,
        @Field("is_email_copy_enabled") isEmailCopyEnabled: Int,
        @Field("copy_email") copyEmail: String,
        @Field("forward_email") forwardEmail: String,
        @Field("ink_color") inkColor: Int,
        @Field("text_format") textFormat: String,
        @Field("date_format") dateFormat: String,
        @Field("is_passcode_enabled") isPasscodeEnabled: Int,
        @Field("is_touch_id_enabled") isTouchIdEnabled: Int,
        @Field("passcode") passcode: String
    ): Call<UpdateModel>

    /**
     * The body type is declared nullable, so callers must handle a null profile.
     */
    @FormUrlEncoded
    @POST("update_profile")
    fun updateProfile(
        @Field("auth_token") authToken: String,
        @Field("pk_user_id") pkUserId: Int,
        @Field("name") name: String,
        @Field("email") email: String,
        @Field("initials") initials: String,
        @Field("company") company: String
    ): Call<UpdateProfileModel?>

    /**
     * Sends footer_text with the token and the user id.
     */
    @FormUrlEncoded
    @POST("set_user_footer")
    fun setUserFooter(
        @Field("auth_token") authToken: String,
        @Field("pk_user_id") pkUserId: Int,
        @Field("footer_text") footerText: String
    ): Call<UpdateModel>

    /**
     * Reads the user's footer into GetUserFooterModel.
     */
    @FormUrlEncoded
    @POST("get_user_footer")
    fun getUserFooter(
        @Field("auth_token") authToken: String,
        @Field("pk_user_id") pkUserId: Int
    ): Call<GetUserFooterModel>

    /**
     * Sends only pk_user_id, with no auth_token.
     */
    @FormUrlEncoded
    @POST("verify_user_subscription")
    fun verifyUserSubscription(@Field("pk_user_id") pkUserId: Int): Call<VerifyUserSubscriptionModel>

    /** pkDocumentId 0 adds a document, another id replaces that document's file. */
    @Multipart
    @POST("upload_documents")
    fun uploadDocuments(
        @Part("auth_token") accessToken: String,
        @Part("pk_user_id") pkUserId: Int,
        @Part("name") name: RequestBody,
        @Part("document_sign_type") documentSignType: Int,
        @Part("document_date") documentDate: RequestBody,
        @Part("pages") pages: Int,
        @Part("pk_document_id") pkDocumentId: Int,
        @Part("nonce") nonce: RequestBody,
        @Part("size") size: String,
        @Part("timestamp") timestamp: RequestBody,
        @Part("email") email: RequestBody,
        @Part("document_type") documentType: Int,
        @Part file: MultipartBody.Part
    ): Call<UploadDocumentModel>

    /**
     * Sends email besides the token and the user id.
     */
    @FormUrlEncoded
    @POST("get_documents")
    fun getDocuments(
        @Field("auth_token") accessToken: String,
        @Field("pk_user_id") pkUserId: Int,
        @Field("email") email: String
    ): Call<GetDocumentModel>

    /**
     * Deletes one document by its id, with the token and the user id.
     */
    @FormUrlEncoded
    @POST("delete_document")
    fun deleteDocument(
        @Field("auth_token") accessToken: String,
        @Field("pk_user_id") pkUserId: Int,
        @Field("pk_document_id") pkDocumentID: Int
    ): Call<UpdateModel>

    /**
     * Takes one pk_document_id like deleteDocument, but sends no auth_token.
     */
    @FormUrlEncoded
    @POST("delete_documents")
    fun deleteDocuments(
        @Field("pk_user_id") pkUserId: Int,
        @Field("pk_document_id") pkDocumentId: Int
    ): Call<UpdateModel>

    /**
     * Sends no user id or token; is_locked goes as a number.
     */
    @FormUrlEncoded
    @POST("edit_document")
    fun editDocument(
        @Field("pk_document_id") documentId: Int,
        @Field("name") name: String,
        @Field("document_signature_type") documentSignatureType: Int,
        @Field("is_locked") isLocked: Int
    ): Call<UpdateModel>

    /** emails is a ", "-joined list to add; the reply lists all recipients of the document. */
    @FormUrlEncoded
    @POST("share_documents_via_email")
    fun shareDocumentsViaEmail(
        @Field("pk_user_id") pkUserId: Int,
        @Field("pk_document_id") documentId: Int,
        @Field("emails") emails: String
    ): Call<ShareViaEmailModels>

    /** uploadType: 1 signature, 2 initials, 3 stamp. */
    @Multipart
    @POST("upload_images")
    fun uploadImages(
        @Part("auth_token") authToken: String,
        @Part("pk_user_id") pkUserId: Int,
        @Part("upload_type") uploadType: Int,
        @Part file: MultipartBody.Part
    ): Call<UploadImageModel>

    /**
     * upload_type goes as text here, while uploadImages takes it as an Int.
     */
    @FormUrlEncoded
    @POST("get_images")
    fun getImages(
        @Field("auth_token") authToken: String,
        @Field("pk_user_id") pkUserId: Int,
        @Field("upload_type") uploadType: String
    ): Call<GetUploadImageModel>

    /** ids is a comma-separated list of pk_upload_id values, e.g. "4,7,9". */
    @FormUrlEncoded
    @POST("delete_images")
    fun deleteImages(
        @Field("auth_token") authToken: String,
        @Field("pk_user_id") pkUserId: Int,
        @Field("pk_upload_ids") ids: String,
        @Field("upload_type") uploadType: String
    ): Call<UpdateModel>
}

/*
 * Fetches, deletes and edits the user's documents on the server through Retrofit, reading the auth
 * token, user id and email from the app's shared preferences. Each request is enqueued, so its
 * callback runs later and the method itself returns at once. Only an HTTP 200 is taken as success:
 * a fetch then inserts the returned list into the local GetDocumentRepository, a delete removes
 * the record from it, and an edit leaves it as it is. Other responses that carry an error body
 * show the server's message as a toast, or a generic API error text when that body cannot be
 * parsed.
 */
package com.prilaria.sign.repository.networkRepository

import android.app.Application
import com.prilaria.sign.R
import com.prilaria.sign.apiHelper.APIManager
import com.prilaria.sign.models.UpdateModel
import com.prilaria.sign.models.getDocumentModel.GetDocumentData
import com.prilaria.sign.models.getDocumentModel.GetDocumentModel
import com.prilaria.sign.repository.GetDocumentRepository
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.PreferenceHelper.get
import com.prilaria.sign.utils.nullSafe
import com.prilaria.sign.utils.showToast
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetDocumentNetworkRepo(
    private val application: Application,
    private val mRepository: GetDocumentRepository
) {
    /**
     * Runtime simple name of this class, used as the tag for the log line written after a fetch
     * and for the edit-failure log.
     */
    private val TAG: String = this::class.java.simpleName

    /**
     * Lazy, so the preferences are opened only when the first request needs them; every request
     * reads its credentials from here.
     */
    private val prefs by lazy { PreferenceHelper.customPrefs(application) }

    /**
     * The replace flag is not used here and is passed unchanged to mRepository.insert along with
     * the fetched list.
     */
    fun getDocument(replace: Boolean = false) {
        val email: String = prefs["email", ""].nullSafe()
        // No request is sent without a stored email, for example after logout, so the local list
        // is left untouched.
        if (email.isEmpty())
            return
        APIManager.getAPIService().getDocuments(
            accessToken = prefs["auth_token", ""]!!,
            pkUserId = prefs["pk_user_id", 0].nullSafe(),
            email = prefs["email", ""].nullSafe()
        ).enqueue(object : Callback<GetDocumentModel> {
            override fun onResponse(
                call: Call<GetDocumentModel>,
                response: Response<GetDocumentModel>
            ) {
                // Only exactly 200 counts, so another 2xx status such as 201 inserts nothing.
                if (response.code() == 200) {
                    mRepository.insert(response.body()!!.data, replace)
                    JLog.e(TAG, "insert= ${response.body()!!.data.size}")
                }
            }

            override fun onFailure(call: Call<GetDocumentModel>, t: Throwable) {
            }
        })
    }

    /**
     * The local record is removed only after the server answers 200, so a failed or rejected
     * delete keeps it in the local list.
     */
    fun delete(data: GetDocumentData) {
        APIManager.getAPIService().deleteDocument(
            accessToken = prefs["auth_token", "0"]!!,
            pkUserId = prefs["pk_user_id", 0].nullSafe(),
            pkDocumentID = data.pkDocumentId
        ).enqueue(object : Callback<UpdateModel> {
            override fun onFailure(call: Call<UpdateModel>, t: Throwable) {
                application.showToast(application.getString(R.string.api_error_msg))
            }

            override fun onResponse(call: Call<UpdateModel>, response: Response<UpdateModel>) {
                if (response.code() == 200) {
                    mRepository.delete(data)
                } else if (response.errorBody() != null) {
                    // The error body is read as the same UpdateModel JSON, and its message is what
                    // the user sees; a body that is no such JSON shows the generic API error text.
                    application.showToast(
                        runCatching {
                            Gson().fromJson(
                                response.errorBody()!!.string(),
                                UpdateModel::class.java
                            )
                        }.getOrNull()?.message ?: application.getString(R.string.api_error_msg)
                    )
                }
            }
        })
    }

    fun edit(data: GetDocumentData) {
        APIManager.getAPIService().editDocument(
            documentId = data.pkDocumentId,
            name = data.name,
            documentSignatureType = data.documentSignatureType,
            isLocked = data.isLocked
        ).enqueue(object : Callback<UpdateModel> {
            // Network or conversion failures are logged, and the user sees the generic API error
            // text.
            override fun onFailure(call: Call<UpdateModel>, t: Throwable) {
                JLog.e(TAG, "${t.localizedMessage}")
                application.showToast(application.getString(R.string.api_error_msg))
            }

            override fun onResponse(call: Call<UpdateModel>, response: Response<UpdateModel>) {
                if (response.code() == 200) {
                    // Nothing to do on success
                } else if (response.errorBody() != null) {
                    // Parsed like the delete error: the server's message if the body is
                    // UpdateModel JSON, otherwise the generic API error text.
                    application.showToast(
                        runCatching {
                            Gson().fromJson(
                                response.errorBody()!!.string(),
                                UpdateModel::class.java
                            )
                        }.getOrNull()?.message ?: application.getString(R.string.api_error_msg)
                    )
                } else if (response.errorBody() != null) {
                    application.showToast(
                        Gson().fromJson(
                            response.errorBody()!!.string(),
                            UpdateModel::class.java
                        ).message
                    )
                } else {
                    // Reached by a non-200 response that has no error body, which then gets the
                    // generic message.
                    application.showToast(application.getString(R.string.api_error_msg))
                }
            }
        })
    }
}

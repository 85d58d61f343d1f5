/*
 * Fetches a user's uploaded images of one upload type from the API and stores them through the
 * injected UploadImageDataRepository, and asks the API to delete a set of uploads. Both methods
 * read the auth token and user id from the app's custom preferences, then enqueue a Retrofit call
 * whose result arrives later in a callback. Fetching is skipped for guest users. Network failures
 * are ignored in both methods.
 */
package com.prilaria.sign.repository.networkRepository

import android.app.Application
import android.content.SharedPreferences

import com.prilaria.sign.R
import com.prilaria.sign.apiHelper.APIManager
import com.prilaria.sign.models.UpdateModel
import com.prilaria.sign.models.uploadImagesModel.GetUploadImageModel
import com.prilaria.sign.models.uploadImagesModel.UploadImageData
import com.prilaria.sign.repository.UploadImageDataRepository
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.nullSafe
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.showToast
import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetUploadedImagesRepository(val application: Application, val mRepository: UploadImageDataRepository) {


    /**
     * Created on first access and shared by both methods.
     */
    val prefs: SharedPreferences by lazy {
        PreferenceHelper.customPrefs(application)
    }

    /**
     * replace is passed straight to mRepository.insert with the fetched list.
     */
    fun getUplodeImage(uploadType: String,replace :Boolean = false) {
        val isGuest = prefs.getBoolean("is_guest", false)
        JLog.e("PreferenceHelper get", "Key = is_guest , value = $isGuest")
        if (nullSafe(isGuest)) {
            return
        }
        val apiService = APIManager.getAPIService()
        // If the key is absent, the string "0" is sent as the token.
        val authToken = prefs.getString("auth_token", "0")
        JLog.e("PreferenceHelper get", "Key = auth_token , value = <hidden>")
        val token = authToken!!
        // If the key is absent, user id 0 is sent.
        val userId = prefs.getInt("pk_user_id", 0)
        JLog.e("PreferenceHelper get", "Key = pk_user_id , value = $userId")
        apiService.getImages(token,
                nullSafe(userId), uploadType)
                .enqueue(object : Callback<GetUploadImageModel> {
                    override fun onResponse(call: Call<GetUploadImageModel>, response: Response<GetUploadImageModel>) {
                        // Only a 200 response writes to the local repository, so any other code
                        // leaves the stored images unchanged.
                        if (response.code() == 200) {
                            mRepository.insert(response.body()!!.dataDict,replace)
                        }
                    }
                    override fun onFailure(call: Call<GetUploadImageModel>, t: Throwable) {
                    }
                })

    }

     /**
      * data must hold at least one item, since the first id is read unconditionally.
      */
     fun deleteImages(uploadType: String,data: List<UploadImageData>) {
         // comma-separated list of upload ids
         var ids = data[0].pkUploadId.toString()
         // Appends the remaining ids in list order, so uploads 4, 7 and 9 give "4,7,9".
         for (i in 0 until data.size - 1) {
             ids += "," + data[i + 1].pkUploadId
         }

         val apiService = APIManager.getAPIService()
         val authToken = prefs.getString("auth_token", "0")
         JLog.e("PreferenceHelper get", "Key = auth_token , value = <hidden>")
         val token = authToken!!
         val userId = prefs.getInt("pk_user_id", 0)
         JLog.e("PreferenceHelper get", "Key = pk_user_id , value = $userId")
         apiService.deleteImages(token, nullSafe(userId), ids,uploadType).enqueue(object : Callback<UpdateModel> {
            override fun onFailure(call: Call<UpdateModel>, t: Throwable) {
            }
            override fun onResponse(call: Call<UpdateModel>, response: Response<UpdateModel>) {
                // Success shows nothing here; on other codes the error body is read as an
                // UpdateModel for its message, else (no body, or no such JSON) the generic API
                // error string is shown.
                if (response.code() != 200) {
                    if (response.errorBody() != null) {
                        // runCatching turns an exception from reading or parsing the error body
                        // into null, which selects the fallback message.
                        showToast(application, runCatching { Gson().fromJson(response.errorBody()!!.string(), UpdateModel::class.java) }.getOrNull()?.message
                            ?: application.getString(R.string.api_error_msg))
                    } else {
                        showToast(application, application.getString(R.string.api_error_msg))
                    }
                }
            }
        })


    }
}

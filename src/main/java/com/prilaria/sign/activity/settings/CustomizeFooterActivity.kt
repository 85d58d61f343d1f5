/*
 * Lets the user edit a footer text. The text is kept locally under the "footer" preference and
 * synced with the server. On creation the field is filled from the cached preference, then
 * getFooter fetches the server copy, which replaces both the field and the cache on a 200
 * response. Tapping leftOptionTxt caches the typed text first, then setFooter uploads it and
 * closes the screen only when the server answers 200. Both requests show a progress dialog that
 * every callback hides before handling the outcome.
 */
package com.prilaria.sign.activity.settings

import android.os.Bundle
import com.prilaria.sign.R
import com.prilaria.sign.activity.BaseActivity
import com.prilaria.sign.apiHelper.APIManager
import com.prilaria.sign.models.UpdateModel
import com.prilaria.sign.models.getUserFooterModel.GetUserFooterModel
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.hideKeyboard
import com.prilaria.sign.utils.nullSafe
import com.prilaria.sign.utils.showKeyboard
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.utils.showToast
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_customize_footer.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CustomizeFooterActivity : BaseActivity() {

    private val TAG = javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customize_footer)

        backImg.setOnClickListener {
            onBackPressed()
        }

        // The text is cached before the upload, so the local copy keeps the edit even when the
        // request fails or returns an error.
        leftOptionTxt.setOnClickListener {
            PreferenceHelper.set(prefs,
                "footer", editText.text.toString())
            setFooter()
        }

        // The cached value shows at once while getFooter is still in flight; a successful reply
        // then overwrites it.
        editText.setText(PreferenceHelper.get(prefs, "footer", "").nullSafe())
        editText.requestFocus()

        showKeyboard(this)

        getFooter()
    }

    /**
     * Push messages appear as a snackbar anchored to the text field.
     */
    public override fun showPushMesage(message: String) {
        showSnakbar(editText, message)
    }

    private fun setFooter() {
          hideKeyboard(this)

          showProgressDialog(this)
          val apiService = APIManager.getAPIService()

          // Missing preferences fall back to token "0" and user id 0, so the request is still sent
          // rather than skipped.
          val authToken = PreferenceHelper.get(prefs, "auth_token", "0")!!
          val userId = PreferenceHelper.get(prefs, "pk_user_id", 0)

          val call: Call<UpdateModel>?
          call = apiService.setUserFooter(authToken, userId.nullSafe(), editText.text.toString())

          if (call != null) {
              call.enqueue(object : Callback<UpdateModel> {
                  override fun onResponse(call: Call<UpdateModel>?, response: Response<UpdateModel>?) {

                      hideProgressDialog()

                      // Retrofit gives every 2xx response a null error body, so a 203 falls
                      // through to the authentication message. Any other 2xx code besides 200 only
                      // closes the dialog.
                      if (response!!.code() == 200) {
                          finish()
                      } else if (response.errorBody() != null) {
                          // A body that is not JSON, or has no message, gets the generic error.
                          val model = runCatching {
                              Gson().fromJson(
                                  response.errorBody()?.string(),
                                  UpdateModel::class.java
                              )
                          }.getOrNull()

                          // The server's own message is preferred, and the generic string covers a
                          // parse failure or a null message.
                          showSnakbar(editText, model?.message ?: getString(R.string.api_error_msg))
                      } else if (response.code() == 203) {
                          showMessage(this@CustomizeFooterActivity, "Authentication Failed.")
                      }

                  }

                  // Network errors or exceptions show a toast and keep the screen open, so the
                  // text can be sent again.
                  override fun onFailure(call: Call<UpdateModel>?, t: Throwable?) {
                      hideProgressDialog()
                      showToast(this@CustomizeFooterActivity, getString(R.string.api_error_msg))
                  }
              })
          }
      }

    public override fun onBackPressed() {
        // The keyboard opened in onCreate is hidden before the activity is left.
        hideKeyboard(this)
        super.onBackPressed()
    }

    fun getFooter() {
          showProgressDialog(this)
          val apiService = APIManager.getAPIService()

          val authToken = PreferenceHelper.get(prefs, "auth_token", "0")!!
          val userId = PreferenceHelper.get(prefs, "pk_user_id", 0)

          val call: Call<GetUserFooterModel>?
          call = apiService.getUserFooter(authToken, userId.nullSafe())

          if (call != null) {
              call.enqueue(object : Callback<GetUserFooterModel> {
                  override fun onResponse(call: Call<GetUserFooterModel>?, response: Response<GetUserFooterModel>?) {

                      hideProgressDialog()

                      if (response!!.code() == 200) {

                          // The server's text overrides whatever was cached locally, so the next
                          // launch starts from it.
                          PreferenceHelper.set(prefs, "footer", response.body()!!.dataDict.footerText)
                          editText.setText(response.body()!!.dataDict.footerText)
                          // Moves the cursor to the end of the loaded text so typing continues
                          // after it.
                          editText.setSelection(editText.text.length)

                      } else if (response.errorBody() != null) {
                          val model = runCatching {
                              Gson().fromJson(
                                  response.errorBody()?.string(),
                                  GetUserFooterModel::class.java
                              )
                          }.getOrNull()

                      } else if (response.code() == 203) {
                          showMessage(this@CustomizeFooterActivity, "Authentication Failed.")
                      }

                  }

                  // On failure the field keeps the cached text it was filled with in onCreate.
                  override fun onFailure(call: Call<GetUserFooterModel>?, t: Throwable?) {
                      hideProgressDialog()
                      showToast(this@CustomizeFooterActivity, getString(R.string.api_error_msg))
                  }
              })
          }
      }
}

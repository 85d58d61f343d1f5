/*
 * Shows three intro pages and, after the last one, signs the device in as a guest. A ViewPager2
 * holds the pages, with a circle indicator below them; both the page callback and the Next button
 * set the headline and label from the page index. On the last page, Next checks the network and
 * makes sure an FCM token is stored in preferences, then calls signGeustUser. That method posts a
 * guest signup and, on HTTP 200, saves the login and opens MainActivity.
 */
package com.prilaria.sign.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager2.widget.ViewPager2
import com.prilaria.sign.R
import com.prilaria.sign.adapter.OnBoardAdapter
import com.prilaria.sign.apiHelper.APIManager
import com.prilaria.sign.models.loginModels.LoginModel
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.NetworkHelper
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.PreferenceHelper.set
import com.prilaria.sign.utils.showSnakbar
import com.prilaria.sign.utils.uniqueId
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import io.github.vejei.viewpagerindicator.indicator.CircleIndicator
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnBoardActivity : BaseActivity() {
    private val TAG = javaClass.simpleName
    private lateinit var onBoardAdapter: OnBoardAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_board)
        // The three drawables are the pages, so valid indices are 0 to 2; the Next button's limit
        // of 2 depends on this count.
        onBoardAdapter = OnBoardAdapter(mutableListOf(R.drawable.ic_one, R.drawable.ic_two, R.drawable.ic_three))
        findViewById<ViewPager2>(R.id.viewpager).adapter = onBoardAdapter
        findViewById<ViewPager2>(R.id.viewpager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Only the middle page, index 1, gets the multiple-signers text; pages 0 and 2
                // share the secure text.
                if (findViewById<ViewPager2>(R.id.viewpager).currentItem == 1) {
                    findViewById<AppCompatTextView>(R.id.textViewMessage).text = getString(R.string.get_document)
                    findViewById<AppCompatTextView>(R.id.textViewWhatsNewLbl).text = "Multiple signers?"
                } else {
                    findViewById<AppCompatTextView>(R.id.textViewMessage).text = getString(R.string.safe_secure)
                    findViewById<AppCompatTextView>(R.id.textViewWhatsNewLbl).text = "Secure"
                }
            }
        })
        findViewById<CircleIndicator>(R.id.pageIndicator).setWithViewPager2(findViewById(R.id.viewpager))
        findViewById<AppCompatButton>(R.id.buttonNext).setOnClickListener(
            View.OnClickListener {
                // Below the last index, Next just advances one page, for example from 0 to 1; on
                // index 2 it starts the guest signup instead.
                if (findViewById<ViewPager2>(R.id.viewpager).currentItem < 2) {
                    findViewById<ViewPager2>(R.id.viewpager).currentItem = findViewById<ViewPager2>(R.id.viewpager).currentItem + 1

                    // Picks the text from the index just set, using the same rule as the page
                    // callback.
                    if (findViewById<ViewPager2>(R.id.viewpager).currentItem == 1) {
                        findViewById<AppCompatTextView>(R.id.textViewMessage).text = getString(R.string.get_document)
                        findViewById<AppCompatTextView>(R.id.textViewWhatsNewLbl).text = "Multiple signers?"
                    } else {
                        findViewById<AppCompatTextView>(R.id.textViewMessage).text = getString(R.string.safe_secure)
                        findViewById<AppCompatTextView>(R.id.textViewWhatsNewLbl).text = "Secure"
                    }
                } else
                {
                    // Without a connection nothing is requested; the user only sees a Snackbar and
                    // stays on the last page.
                    if (NetworkHelper.isInternetAvailable(this)) {
                        // An empty stored token means none has been fetched yet; the signup call
                        // sends the stored token, so it has to be saved first.
                        if (prefs.getString("fcmtoken", "")
                                        .equals("", ignoreCase = true)
                        ) {
                            FirebaseMessaging.getInstance().token
                                    .addOnCompleteListener { task ->
                                        try {
                                            if (task.isSuccessful) {
                                                // The token is written before signGeustUser runs
                                                // because that method reads "fcmtoken" when it
                                                // builds the request. If the task fails, nothing
                                                // further happens, and any exception thrown here is
                                                // swallowed, so no signup starts in either case.
                                                PreferenceHelper.customPrefs(this).edit()
                                                        .putString("fcmtoken", task.result)
                                                        .commit()
                                                signGeustUser()
                                            }
                                        } catch (e: Exception) {

                                        }
                                    }
                        }
                        else {
                            signGeustUser()
                        }

                    } else {
                        showPushMesage("Please check your internet connection")
                    }
                }

            }
        )
    }


    /**
     * Sends the device's uniqueId and stored FCM token as a guest signup, with a progress dialog
     * shown until either callback runs.
     */
    private fun signGeustUser() {
        showProgressDialog(this)
        val call = APIManager.getAPIService().guestSignup(uniqueId(this), fcmToken = prefs.getString("fcmtoken", "")!!)
        if (call != null) {
            call.enqueue(object : Callback<LoginModel?> {
                override fun onResponse(
                    call: Call<LoginModel?>,
                    response: Response<LoginModel?>?
                ) {
                    hideProgressDialog()
                    JLog.e(TAG, "response!!.body()!!.message")
                    // A 200 response is treated as success: the login flag and user data go to
                    // prefs, MainActivity starts, and this screen finishes so that back does not
                    // return to onboarding.
                    if (response != null && response.code() == 200) {
                        JLog.e(TAG, response.body()!!.dataDict.pkUserId.toString())

                        run {
                            //It is used when the user login successfully
                            prefs.set("is_login", true)
                            //It is used for saving the user data after login successfully
                            setUSerData(prefs, response.body()!!.dataDict)

                            startActivity(Intent(this@OnBoardActivity, MainActivity::class.java))
                            finish()
                        }


                    } else if (response?.errorBody() != null) {
                        // Retrofit fills errorBody only for non-2xx codes; its JSON is parsed as a
                        // LoginModel to show the message, and a read or parse failure is only
                        // logged.
                        try {
                            val errorBody: ResponseBody? = response.errorBody()
                            val error: LoginModel = Gson()
                                    .fromJson(errorBody!!.string(), LoginModel::class.java)
                            showSnakbar(
                                    findViewById<TextView>(R.id.signInAsGuest),
                                    error.message
                            )
                        } catch (e: java.lang.Exception) {
                            Log.e("res", "onBoard error " + e.localizedMessage)
                        }
                    } else if (response != null && response.code() == 203) { //todo:handle error

                        // Because 203 is a 2xx code, its errorBody is null, so a 203 response
                        // reaches this branch rather than the one above.
                        showMessage(this@OnBoardActivity, "Authentication Failed.")
                    } else
                        showSnakbar(findViewById<TextView>(R.id.signInAsGuest), getString(
                                R.string.api_error_msg
                        )
                        )
                }

                // Runs when the request could not be sent or its response could not be read, such
                // as with no connection, and shows the generic API error.
                override fun onFailure(
                    call: Call<LoginModel?>,
                    t: Throwable
                ) {
                    JLog.d(TAG, "response: " + t.message)
                    hideProgressDialog()
                    showSnakbar(
                            findViewById<ViewPager2>(R.id.viewpager),
                            getString(R.string.api_error_msg)
                    )
                }
            }
            )
        }
    }

    /**
     * Messages from this screen, including the network warning, appear as a long Snackbar anchored
     * to the Next button.
     */
    override fun showPushMesage(message: String) {
        Snackbar.make(findViewById<AppCompatButton>(R.id.buttonNext), message, Snackbar.LENGTH_LONG).show()
    }
}

/*
 * Shows sign-up and log-in screens as two tabs of one ViewPager, and saves the Firebase messaging
 * token to preferences once the asynchronous request finishes. An intent extra "mode" equal to
 * "skip" hides the back arrow and makes back presses do nothing. Activity results go to the
 * Facebook login helper before the base class sees them.
 */
package com.prilaria.sign.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.prilaria.sign.R
import com.prilaria.sign.fragments.LogInFragment
import com.prilaria.sign.fragments.SignUpFragment
import com.prilaria.sign.utils.FacebookLoginUtils
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.ViewPagerAdapter
import com.prilaria.sign.utils.showSnakbar
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.FirebaseMessaging

class SignUpActivity : BaseActivity() {

    private val TAG = this.javaClass.simpleName
    /**
     * Read once, on first use; with no extras or no "mode" key it is null, which never equals
     * "skip", so back navigation then works normally.
     */
    val mode: Any? by lazy {
        this@SignUpActivity.intent.extras?.get("mode")
    }
    private val callbackManager = CallbackManager.Factory.create()
    val mFacebookLoginUtils: FacebookLoginUtils by lazy {
        FacebookLoginUtils(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The listener runs after onCreate returns; a failed task writes nothing, and commit()
        // saves the token synchronously under "fcmtoken".
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            try {
                if (task.isSuccessful) {
                    PreferenceHelper.customPrefs(this).edit().putString("fcmtoken", task.result)
                        .commit()
                }
            } catch (e: Exception) {
//firebase exception
            }

        }
        FacebookSdk.sdkInitialize(applicationContext)
        setContentView(R.layout.activity_sign_up)
        if (this.mode == "skip")
            findViewById<ImageView>(R.id.backImg).visibility = View.GONE
        findViewById<ImageView>(R.id.backImg).setOnClickListener {
            onBackPressed()
        }
        val adapter = ViewPagerAdapter(this.supportFragmentManager)
        // The order of addFragment calls sets the tab order: sign-up first, log-in second,
        // matching the indexes passed to newInstance.
        adapter.addFragment(SignUpFragment.newInstance(0), getString(R.string.sign_up))
        adapter.addFragment(LogInFragment.newInstance(1), getString(R.string.log_in))
        findViewById<ViewPager>(R.id.viewpager).adapter = adapter
        findViewById<TabLayout>(R.id.tablayout).setupWithViewPager(findViewById(R.id.viewpager))
    }

    override fun showPushMesage(message: String) {
        showSnakbar(findViewById<ImageView>(R.id.backImg), message)
    }

    override fun onBackPressed() {
        if (this.mode != "skip")
            super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The Facebook helper gets the result before the base class handles it.
        mFacebookLoginUtils.onActivityResult(requestCode, resultCode, data)
        JLog.e(TAG, "13")
        super.onActivityResult(requestCode, resultCode, data)
    }

}

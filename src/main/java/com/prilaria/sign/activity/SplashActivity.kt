/*
 * Shows a splash layout, counts app launches in preferences, and after a delay routes the user
 * once camera and storage permissions are granted. If biometric login is enabled in preferences
 * and the device can use it, a biometric prompt gates entry to the main screen. Otherwise the
 * stored login flag chooses the main or onboarding screen. Deep-link data on the launching or a
 * new intent is serialized to JSON and logged.
 */
package com.prilaria.sign.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Toast
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import com.prilaria.sign.R
import com.prilaria.sign.utils.JLog
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.RunTimePermission
import com.prilaria.sign.utils.nullSafe
import com.google.gson.Gson
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class SplashActivity : BaseActivity() {
    private val TAG = this.javaClass.simpleName

    private val SPLASH_SCREEN_TIME_OUT: Long = 4000
    /**
     * Created during activity construction on the main thread, so the delayed routing block also
     * runs on the main thread.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // The pre-increment stores the new count: the first launch reads 0 and saves 1, the third
        // reads 2 and saves 3.
        var reviewInt = prefs.getInt("rate_app_open", 0)
        JLog.e("PreferenceHelper get","Key = rate_app_open , value = " +reviewInt)
        PreferenceHelper.set(prefs, "rate_app_open", ++reviewInt)

        if (intent.data != null) {
            manageNavigation(intent)
        }

        // Routing waits 4000 ms, then needs all three permissions. If any is denied, the splash
        // closes without opening another screen. Leaving the splash first cancels it (onDestroy).
        handler.postDelayed({
            runtimePermission.requestPermission(arrayOf(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE), object : RunTimePermission.RunTimePermissionListener {
                override fun permissionGranted() {
                    val touchEnabled:Boolean = prefs.getBoolean("is_touch_id_enabled",false)
                    JLog.e("PreferenceHelper get","Key = is_touch_id_enabled , value = " +touchEnabled)
                    // All three must hold, e.g. enabled but with no enrolled fingerprint falls
                    // through to the login-flag routing; the hardware checks run only when the
                    // preference is true.
                    if (nullSafe(touchEnabled) && isHardwareAvailable(this@SplashActivity) && hasBiometricEnrolled(this@SplashActivity))
                        callTouchId()
                    else {
                        val isLoggedIn:Boolean = prefs.getBoolean("is_login",false)
                        JLog.e("PreferenceHelper get","Key = is_login , value = " +isLoggedIn)
                        if (nullSafe(isLoggedIn)) {
                            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                        } else {
                            startActivity(Intent(this@SplashActivity, OnBoardActivity::class.java))
                        }
                        // Only this branch closes the splash here; in the biometric branch it
                        // stays open until the prompt succeeds or errors.
                        finish()
                    }
                }

                override fun permissionDenied() {
                    finish()
                }
            })
        }, SPLASH_SCREEN_TIME_OUT)
    }


    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun manageNavigation(intent: Intent?) {
        val gson = Gson()
        // Both callers check that the intent data is non-null first, so the assertion holds.
        var push_data = gson.toJson(intent!!.data)
        Log.e("push_data", push_data)
    }

    /**
     * Only the deep-link logging runs for an intent delivered to the running activity; routing is
     * not started again.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent?.data != null) {
            manageNavigation(intent)
        }
    }

    override fun showPushMesage(message: String) {

    }

    fun callTouchId()
    {
        // The prompt's callbacks run on this background thread, not the main thread, which is why
        // UI work below is wrapped in runOnUiThread; each call creates a new executor.
        val executor: Executor = Executors.newSingleThreadExecutor()
        val biometricPrompt = BiometricPrompt(this, executor,object :BiometricPrompt.AuthenticationCallback(){

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                // Errors include the user pressing the "Cancel" negative button, so cancelling
                // closes the splash without opening another screen.
                finish()
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                runOnUiThread {
                    // Success opens the main screen regardless of the stored is_login flag.
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                    finish()
                }
            }

            override fun onAuthenticationFailed() {
                // A rejected attempt, such as an unrecognized finger, only shows a toast; the
                // prompt stays open for another try.
                super.onAuthenticationFailed()
                runOnUiThread {
                    Toast.makeText(this@SplashActivity, "Authentication failed! Please try again.",
                        Toast.LENGTH_SHORT).show()
                }
            }
        })

        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("Touch ID for "+getString(R.string.app_name))
            .setNegativeButtonText("Cancel").build()
        biometricPrompt.authenticate(promptInfo)

    }

    fun isHardwareAvailable(context: Context): Boolean {
        // Below API 23 this is always false. At that level and above, only the two hardware error
        // codes count as unavailable, so any other result, including having nothing enrolled,
        // counts as available.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val biometricManager = BiometricManager.from(context)
            when(biometricManager.canAuthenticate()) {
                BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                    false
                }
                BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                    false
                }
                else -> true
            }
        } else {
            false
        }
    }

    fun hasBiometricEnrolled(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val biometricManager: BiometricManager = BiometricManager.from(context)
            when (biometricManager.canAuthenticate()) {
                // True only for BIOMETRIC_SUCCESS, so together with the hardware check the prompt
                // appears only when a biometric is actually enrolled.
                BiometricManager.BIOMETRIC_SUCCESS -> {
                    true
                }
                else -> false
            }
        } else {
            false
        }
    }
}

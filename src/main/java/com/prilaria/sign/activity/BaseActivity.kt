/*
 * A shared base for screens that keeps the display awake while started, passes each message from
 * the AppUtil.editPush stream to the subclass while the screen is visible, and offers a single
 * modal progress dialog. It also offers an alert whose OK button runs two DAO deletes, clears the
 * preferences and opens SignUpActivity, plus a routine that copies a login response into
 * preferences. Subscriptions gathered in mDisposable are cleared in onStop and disposed in
 * onDestroy, so each onStart subscription lasts only until the next stop. Permission results are
 * forwarded to the lazily built runtimePermission helper.
 */
package com.prilaria.sign.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.prilaria.sign.R
import com.prilaria.sign.dbhelper.MyDataBase
import com.prilaria.sign.models.loginModels.DataDict
import com.prilaria.sign.service.PushNotification
import com.prilaria.sign.utils.AppUtil
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.RunTimePermission
import com.prilaria.sign.utils.intToBoolean
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Holds the push subscription. clear in onStop empties it but keeps it usable for the next
     * onStart, while dispose in onDestroy makes it dispose anything added later at once.
     */
    private var mDisposable: CompositeDisposable = CompositeDisposable()
    protected var mProgressDialog: ProgressDialog? = null
    /**
     * Built on first access, so the helper exists only once a subclass or
     * onRequestPermissionsResult first uses it.
     */
    val runtimePermission: RunTimePermission by lazy {
        RunTimePermission(
            this
        )
    }
    val prefs : SharedPreferences by lazy{
        PreferenceHelper.customPrefs(this)
    }
    /**
     * The JVM name prefsOf avoids a clash with the getPrefs getter that Kotlin generates for the
     * prefs property.
     */
    @JvmName("prefsOf") fun getPrefs() = prefs
    private var alertDialog: AlertDialog? = null
    /**
     * Gate for showMessage: true means no alert is up. It is set false when an alert is shown and
     * true again when OK is tapped, so repeated calls show at most one alert at a time.
     */
    var isDialogDismiss = true

    override fun onStart() {
        super.onStart()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Each onStart subscribes again; onStop disposes the subscription, so a stopped screen
        // shows no push.
        AppUtil.editPush.subscribe(object :
            Observer<PushNotification> {
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {
                mDisposable.add(d)
            }

            // Only the msg of each push reaches the subclass; documentId is just logged.
            override fun onNext(t: PushNotification) {
                Log.i("res","observe push base "+t.documentId+" $"+t.msg)
                showPushMesage(t.msg!!)
            }

            override fun onError(e: Throwable) {

            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@addOnCompleteListener
            }

            Log.e("device_token", "token received")


        }
        Log.i("res","base onCreate")
    }

    abstract fun showPushMesage(message: String)




    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every result is forwarded to the shared helper after the default handling.
        runtimePermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun showProgressDialog(
        mContext: Context,
        title: String = "",
        message: String = getString(R.string.default_loading_message)
    ) {
        // Any dialog already showing is dismissed first, so two back-to-back calls leave only the
        // second one visible.
        hideProgressDialog()
        mProgressDialog = ProgressDialog(mContext)
        mProgressDialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        mProgressDialog!!.isIndeterminate = true
        mProgressDialog!!.setInverseBackgroundForced(false)
        mProgressDialog!!.setCanceledOnTouchOutside(false)
        // Neither back nor an outside touch closes it; only hideProgressDialog does.
        mProgressDialog!!.setCancelable(false)
        // With the default empty title, no title is set.
        if (title.isNotEmpty()) mProgressDialog!!.setTitle(title)
        mProgressDialog!!.setMessage(message)
        if (!mProgressDialog!!.isShowing) {
            mProgressDialog!!.show()
        }

    }


    fun hideProgressDialog() {
        // Does nothing when no dialog is showing; the field is nulled only after a showing dialog
        // is dismissed.
        if (mProgressDialog != null && mProgressDialog!!.isShowing) {
            mProgressDialog!!.dismiss()
            mProgressDialog = null
        }
    }

    override fun onStop() {
        mDisposable.clear()
        super.onStop()
    }

    override fun onDestroy() {
        mDisposable.dispose()
        super.onDestroy()
        // Runs after super so that a dialog still showing is dismissed as the screen is destroyed.
        hideProgressDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i("res","Base result $requestCode $resultCode")
    }


    fun showMessage(context: Context, msg : String){
        val builder = AlertDialog.Builder(context)
        //set title for alert dialog
        builder.setTitle("Alert")
        //set message for alert dialog
        builder.setMessage("$msg.")
        //performing positive action
        builder.setPositiveButton("OK"){_, _ ->
            Thread {
                // The deletes run on a new thread off the main thread; the same thread then clears
                // preferences, starts SignUpActivity and finishes this screen.
                val instance = MyDataBase.getInstance(application)
                instance.commoneDao().deleteUploadImageDao()
                instance.commoneDao().deleteGetDocument()
                PreferenceHelper.customPrefs(this).edit().clear().apply()
                startActivity(Intent(this,SignUpActivity::class.java))
                finish()
            }.start()
            // The gate reopens right after the thread starts, without waiting for the cleanup to
            // finish.
            isDialogDismiss = true

        }
        alertDialog = builder.create()
        alertDialog!!.setCancelable(false)
        // If an alert is already up, the newly built dialog is never shown.
        if (isDialogDismiss){
            isDialogDismiss = false
            alertDialog!!.show()
            // The button is only available once the dialog is shown, so its colour is set after
            // show.
            alertDialog!!.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.black))
        }


    }


    /**
     * Each login field is written under a fixed key. Fields that arrive as ints are turned into
     * booleans with intToBoolean, while is_fb_user and is_fb_signup are stored as given.
     */
    fun setUSerData(sharedPref: SharedPreferences, dataDict: DataDict) {

        PreferenceHelper.set(sharedPref, "pk_user_id", dataDict.pkUserId)
        PreferenceHelper.set(sharedPref, "auth_token", dataDict.authToken)
        PreferenceHelper.set(sharedPref, "name", dataDict.name)
        PreferenceHelper.set(sharedPref, "email", dataDict.email)
        PreferenceHelper.set(sharedPref, "is_fb_user", dataDict.isFbUser)
        PreferenceHelper.set(
            sharedPref,
            "passcode",
            dataDict.passcode
        )
        PreferenceHelper.set(
            sharedPref,
            "is_passcode_enabled",
            dataDict.isPasscodeEnabled.intToBoolean()
        )
        PreferenceHelper.set(
            sharedPref,
            "is_touch_id_enabled",
            dataDict.isTouchIdEnabled.intToBoolean()
        )
        PreferenceHelper.set(
            sharedPref,
            "ink_color",
            dataDict.inkColor
        )
        PreferenceHelper.set(sharedPref, "text_format", dataDict.textFormat)
        PreferenceHelper.set(sharedPref, "date_format", dataDict.dateFormat)
        PreferenceHelper.set(
            sharedPref,
            "is_email_copy_enabled",
            dataDict.isEmailCopyEnabled.intToBoolean()
        )
        PreferenceHelper.set(
            sharedPref,
            "is_forward_copy_enabled",
            dataDict.isForwardCopyEnabled.intToBoolean()
        )
        PreferenceHelper.set(sharedPref, "copy_email", dataDict.copyEmail)
        PreferenceHelper.set(sharedPref, "forward_email", dataDict.forwardEmail)
        PreferenceHelper.set(
            sharedPref,
            "is_fb_signup",
            dataDict.isFbSignup
        )
        PreferenceHelper.set(sharedPref, "is_guest", dataDict.isGuest.intToBoolean())


    }

}

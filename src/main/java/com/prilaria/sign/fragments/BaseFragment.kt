/*
 * Shared base for the app's fragments that supplies a progress dialog, a blocking alert that wipes
 * local data and returns to sign-up, preference access and forwarding of permission results.
 * mProgressDialog holds at most one dialog, because showProgressDialog dismisses any previous one
 * before creating the next, and onDestroy hides it so it does not outlive the fragment. The flag
 * isDialogDismiss gates showMessage so that only one alert appears until OK is pressed. The
 * hosting activity must be a BaseActivity for permission results to reach its helper.
 */
package com.prilaria.sign.fragments

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.prilaria.sign.R
import com.prilaria.sign.activity.BaseActivity
import com.prilaria.sign.activity.SignUpActivity
import com.prilaria.sign.dbhelper.MyDataBase
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.RunTimePermission
import com.google.firebase.messaging.FirebaseMessaging

open class BaseFragment : Fragment() {


    /**
     * Progress dialog
     */
    protected var mProgressDialog: ProgressDialog? = null


    /**
     * Resolved on first use, which is the first permission result, and the cast throws if the host
     * is not a BaseActivity.
     */
    private val runtimePermission: RunTimePermission? by lazy {
        (activity as BaseActivity).runtimePermission
    }
    /**
     * Lazy so requireContext is not called before the fragment is attached.
     */
    protected val prefs: SharedPreferences by lazy { PreferenceHelper.customPrefs(requireContext()) }
    /**
     * Renamed on the JVM because the prefs property already generates a getPrefs method, while
     * Kotlin callers still write getPrefs().
     */
    @JvmName("prefsOf") fun getPrefs() = prefs
    /**
     * True means no showMessage alert is waiting, and false suppresses further alerts until OK is
     * pressed.
     */
    var isDialogDismiss: Boolean = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // The messaging token is only logged here and is not stored.
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            if (!it.isSuccessful) {
                Log.e("device_token", "failed")
                return@addOnCompleteListener
            } else {
                Log.e("device_token", it.result)
            }
        }

    }

    protected fun showProgressDialog(mContext: Context, title: String = "", message: String = getString(R.string.default_loading_message)) {
        hideProgressDialog()

        mProgressDialog = ProgressDialog(mContext).also {
            it.isIndeterminate = true
            it.setInverseBackgroundForced(false)
            it.setCanceledOnTouchOutside(false)
            // With cancelling turned off, neither back nor an outside touch closes the dialog, so
            // only hideProgressDialog does.
            it.setCancelable(false)
            if (title.isNotEmpty()) {
                it.setTitle(title)
            }
            it.setMessage(message)
            it.show()
        }
    }


    fun hideProgressDialog() {
        mProgressDialog?.also {
            // If the dialog exists but is not showing, the reference is kept rather than cleared.
            if (it.isShowing) {
                it.dismiss()
                mProgressDialog = null
            }
        }
    }

    private var alertDialog: AlertDialog? = null
    fun showMessage(context: Context, msg: String) {

        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setTitle("Alert")
        builder.setMessage("$msg.")
        builder.setPositiveButton("OK") { _, _ ->
            Thread {
                val database = MyDataBase.getInstance(requireActivity().application)
                database.commoneDao().deleteUploadImageDao()
                database.commoneDao().deleteGetDocument()
                PreferenceHelper.customPrefs(requireContext()).edit().clear().apply()
                startActivity(Intent(requireActivity(), SignUpActivity::class.java))
                requireActivity().finish()
            }.start()
            // Re-enables showMessage once OK has been pressed.
            isDialogDismiss = true
        }
        alertDialog = builder.create()
        alertDialog!!.setCancelable(false)
        // While an earlier alert is pending, the new one is built but never shown.
        if (isDialogDismiss) {
            isDialogDismiss = false
            alertDialog?.show()
            alertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.black
                )
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        hideProgressDialog()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes results to the activity's helper so permission requests made from fragments are
        // resolved there.
        runtimePermission?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

}

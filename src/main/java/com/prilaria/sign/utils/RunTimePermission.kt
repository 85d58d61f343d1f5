package com.prilaria.sign.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks the activity for runtime permissions. The activity must forward its
 * onRequestPermissionsResult here; the listener hears about one request only once.
 */
class RunTimePermission(private val activity: Activity) {

    private var listener: RunTimePermissionListener? = null

    /**
     * Answers at once when every permission is already granted; otherwise asks for the missing ones.
     */
    fun requestPermission(permissions: Array<String>, listener: RunTimePermissionListener) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            listener.permissionGranted()
        } else {
            this.listener = listener
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val pending = listener
        if (requestCode != REQUEST_CODE || pending == null) return
        listener = null
        // An empty result means the request was interrupted, which counts as denied.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            pending.permissionGranted()
        } else {
            pending.permissionDenied()
        }
    }

    interface RunTimePermissionListener {
        fun permissionGranted()
        fun permissionDenied()
    }

    private companion object {
        const val REQUEST_CODE = 1001
    }
}

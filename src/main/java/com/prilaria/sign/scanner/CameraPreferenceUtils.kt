package com.prilaria.sign.scanner

import android.content.Context
import android.preference.PreferenceManager

/** Scanner settings kept in the default shared preferences. */
object CameraPreferenceUtils {

    /** Whether every object of a frame is reported instead of the largest one only (default false). */
    fun isMultipleObjectsMode(context: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean("scanner_multiple_objects_mode", false)

    /** Whether the preview runs by itself while objects are being detected (default true). */
    fun isAutoSearchEnabled(context: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean("scanner_auto_search", true)
}

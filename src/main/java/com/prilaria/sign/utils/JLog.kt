/*
 * Wraps android.util.Log behind one compile-time switch. With LOG false, as here, every method
 * drops its message and isLog() returns false.
 */
package com.prilaria.sign.utils

import android.util.Log

object JLog {

    /**
     * Set to true to send the messages to Logcat.
     */
    private const val LOG = false

    fun i(tag: String, string: String) {
        if (LOG) {
            Log.i(tag, string)
        }
    }

    fun e(tag: String, string: String) {
        if (LOG) {
            Log.e(tag, string)
        }
    }

    fun d(tag: String, string: String) {
        if (LOG) {
            Log.d(tag, string)
        }
    }

    fun v(tag: String, string: String) {
        if (LOG) {
            Log.v(tag, string)
        }
    }

    fun w(tag: String, string: String) {
        if (LOG) {
            Log.w(tag, string)
        }
    }

    fun isLog(): Boolean {
        return LOG;
    }

}

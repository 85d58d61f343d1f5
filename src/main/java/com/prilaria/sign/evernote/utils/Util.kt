/*
 * A single helper that ends the Evernote session held by EvernoteSession's shared instance.
 */
package com.prilaria.sign.evernote.utils

import android.app.Activity
import com.evernote.client.android.EvernoteSession

object Util {

    /**
     * Signs the Evernote session out.
     */
    fun logout(activity: Activity?) {
        EvernoteSession.getInstance().logOut()
    }
}

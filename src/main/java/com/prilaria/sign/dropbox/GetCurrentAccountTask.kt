/*
 * Fetches the current Dropbox account off the main thread and hands the outcome back on the main
 * thread. doInBackground stores a failure in mException, and onPostExecute uses it to pick which
 * callback to call.
 */
package com.prilaria.sign.dropbox

import android.os.AsyncTask
import com.dropbox.core.DbxException
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.users.FullAccount

/**
 * Reads the linked Dropbox account on a background thread and reports it on the main thread.
 */
class GetCurrentAccountTask(
    private val mDbxClient: DbxClientV2,
    private val mCallback: Callback
) : AsyncTask<Void, Void, FullAccount?>() {

    private var mException: Exception? = null

    interface Callback {
        fun onComplete(result: FullAccount?)
        fun onError(e: Exception?)
    }

    override fun doInBackground(vararg params: Void?): FullAccount? {
        try {
            return mDbxClient.users().currentAccount
        } catch (e: DbxException) {
            mException = e
        }
        return null
    }

    override fun onPostExecute(account: FullAccount?) {
        super.onPostExecute(account)
        if (mException != null) {
            mCallback.onError(mException)
        } else {
            mCallback.onComplete(account)
        }
    }
}

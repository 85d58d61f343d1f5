package com.prilaria.sign.Egnyte

import android.app.Activity
import android.app.ProgressDialog
import android.os.Handler
import android.os.Looper
import com.egnyte.androidsdk.apiclient.egnyte.client.APIClient
import com.egnyte.androidsdk.apiclient.egnyte.client.BaseRequest

/**
 * An Egnyte request running on a worker thread while a progress dialog is shown.
 */
class OngoingRequest private constructor() {

    companion object {

        /**
         * Shows a non-cancelable dialog; when not indeterminate it is a horizontal bar that takes
         * setProgress(percent).
         */
        fun createDialog(activity: Activity, title: String, indeterminate: Boolean): ProgressDialog =
            ProgressDialog(activity).apply {
                setTitle(title)
                if (!indeterminate) setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                isIndeterminate = indeterminate
                setCancelable(false)
                show()
            }

        /**
         * Runs the request off the main thread; then, on the main thread, dismisses the dialog and
         * calls success, or hands the error to errorPresenter.
         */
        fun start(
            client: APIClient,
            request: BaseRequest,
            dialog: ProgressDialog,
            success: SuccessCallback<Void>,
            errorPresenter: ErrorPresenter
        ) = OngoingRequest().also {
            Thread {
                val error = try {
                    client.execute(request)
                    null
                } catch (e: Exception) {
                    e
                }
                Handler(Looper.getMainLooper()).post {
                    dialog.dismiss()
                    if (error == null) success.onSuccess(null) else errorPresenter.present(error)
                }
            }.start()
        }
    }
}

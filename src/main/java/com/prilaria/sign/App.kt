/*
 * Sets up process-wide services once, when the application starts and before any activity runs:
 * the PDF resource loader, a billing check, the push-messaging token, the photo picker, an
 * Evernote session and the AWS credentials provider. The steps do not depend on one another. Only
 * the token fetch finishes later; when its task succeeds, the token is stored in the custom
 * preferences under "fcmtoken".
 */
package com.prilaria.sign

import android.app.Application
import com.amazonaws.auth.AWSCredentials
import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.mobile.client.AWSMobileClient
import com.prilaria.sign.utils.GlideImageLoader
import com.prilaria.sign.utils.PreferenceHelper
import com.prilaria.sign.utils.SubscriptionHelper
import com.evernote.client.android.EvernoteSession
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.spaceo.multipleimagepicker.PhotoPicker
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // PdfBox reads its fonts and glyph lists from the app's assets; every PDF rendering needs it.
        PDFBoxResourceLoader.init(this)

        SubscriptionHelper().checkBilling(this@App, {

        }, {

        })

        // The token arrives later on a task callback, and a failed task stores nothing, so
        // anything reading "fcmtoken" must handle it being absent.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful)
                return@OnCompleteListener
            // commit() writes to disk synchronously on the listener's thread; if writing throws,
            // the exception is caught and the token is simply not saved.
            try {
                PreferenceHelper.customPrefs(this@App)
                    .edit()
                    .putString("fcmtoken", task.result).commit()
            } catch (e: Exception) {
            }
        })

        // The second argument is the FileProvider authority string given to the picker.
        PhotoPicker.init(GlideImageLoader(), "com.prilaria.sign.fileprovider")

        // asSingleton() registers this built session as the shared instance for the rest of the
        // process.
        EvernoteSession.Builder(this)
            .setEvernoteService(EVERNOTE_SERVICE)
            .setSupportAppLinkedNotebooks(SUPPORT_APP_LINKED_NOTEBOOKS)
            .setForceAuthenticationInThirdPartyApp(true)
            .build(CONSUMER_KEY, CONSUMER_SECRET)
            .asSingleton()

        // getCredentials() reads both keys from string resources on every call, so refresh() has
        // nothing to reload.
        AWSMobileClient.getInstance().setCredentialsProvider(object : AWSCredentialsProvider {
            override fun getCredentials(): AWSCredentials {
                return object : AWSCredentials {
                    override fun getAWSAccessKeyId(): String {
                        return this@App.getString(R.string.access_key)
                    }

                    override fun getAWSSecretKey(): String {
                        return this@App.getString(R.string.secret_key)
                    }
                }
            }

            override fun refresh() {
            }

        })
    }

    /**
     * These constants are passed to the Evernote session builder in onCreate.
     */
    companion object {

        val CONSUMER_KEY = "YOUR_CONSUMER_KEY"
        val CONSUMER_SECRET = "YOUR_CONSUMER_SECRET"

        val EVERNOTE_SERVICE = EvernoteSession.EvernoteService.PRODUCTION
        val SUPPORT_APP_LINKED_NOTEBOOKS = true
    }
}

// Stand-in for Firebase Cloud Messaging's service: no push server can be reached here, so nothing
// delivers messages on its own; whoever holds a message hands it to onMessageReceived, as FCM would.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null
}

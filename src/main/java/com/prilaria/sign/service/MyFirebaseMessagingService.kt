package com.prilaria.sign.service

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.prilaria.sign.utils.AppUtil

/**
 * Receives the app's push messages and hands each one, its document id and text, to the open
 * screen through AppUtil.editPush.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        AppUtil.editPush.onNext(PushNotification(remoteMessage.data["document_id"], remoteMessage.notification?.body))
    }
}

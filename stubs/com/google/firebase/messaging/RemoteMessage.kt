// Stand-in for Firebase Cloud Messaging's message: its data map and its notification's body.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>, val notification: Notification?) {
    class Notification(val body: String?)
}

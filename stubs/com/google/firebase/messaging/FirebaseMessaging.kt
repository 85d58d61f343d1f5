// Stand-in for Firebase Cloud Messaging: no push server can be reached here. getToken() answers a
// random token made once per install and kept in the app's SharedPreferences.
package com.google.firebase.messaging

import android.content.Context
import com.google.android.gms.tasks.Task
import java.util.UUID
import standin.Cloud

class FirebaseMessaging private constructor() {
    val token: Task<String>
        get() = Task.call {
            val prefs = Cloud.app.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)
            prefs.getString("token", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("token", it).apply() }
        }

    companion object {
        private val instance = FirebaseMessaging()
        @JvmStatic fun getInstance() = instance
    }
}

// Stand-in for Firebase Remote Config: no config server can be reached here, so it serves the defaults
// the app sets with setDefaultsAsync(<defaultsMap> XML resource); fetch() and activate() succeed and
// bring nothing new.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import org.xmlpull.v1.XmlPullParser
import standin.Cloud

class FirebaseRemoteConfig private constructor() {
    private val values = HashMap<String, String>()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings) = Task.call {}

    /** Reads <defaultsMap><entry><key>k</key><value>v</value></entry>…</defaultsMap>. */
    fun setDefaultsAsync(resourceId: Int) = Task.call {
        val xml = Cloud.app.resources.getXml(resourceId)
        var key = ""
        while (xml.next() != XmlPullParser.END_DOCUMENT) {
            if (xml.eventType != XmlPullParser.START_TAG) continue
            if (xml.name == "key") key = xml.nextText() else if (xml.name == "value") values[key] = xml.nextText()
        }
    }

    fun fetch(minimumFetchIntervalInSeconds: Long) = Task.call {}

    /** True if fetched values were activated: never, as nothing is fetched. */
    fun activate() = Task.call { false }

    fun getString(key: String) = values[key] ?: ""

    fun getBoolean(key: String) = values[key]?.lowercase() in setOf("1", "true", "t", "yes", "y", "on")

    companion object {
        private val instance = FirebaseRemoteConfig()
        @JvmStatic fun getInstance() = instance
    }
}

class FirebaseRemoteConfigSettings private constructor() {
    class Builder {
        fun build() = FirebaseRemoteConfigSettings()
    }
}

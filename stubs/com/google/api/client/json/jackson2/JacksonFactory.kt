// Stand-in for google-http-client-jackson2's JacksonFactory: the stand-in Drive client parses no JSON.
package com.google.api.client.json.jackson2

class JacksonFactory private constructor() {
    companion object {
        private val instance = JacksonFactory()
        @JvmStatic fun getDefaultInstance() = instance
    }
}

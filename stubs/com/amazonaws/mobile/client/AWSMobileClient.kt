// Stand-in for AWSMobileClient: holds the credentials provider the app sets; has no configuration file.
package com.amazonaws.mobile.client

import com.amazonaws.auth.AWSCredentialsProvider

class AWSMobileClient private constructor() {
    private var provider: AWSCredentialsProvider? = null
    val credentialsProvider get() = provider
    val configuration: Any? = null

    fun setCredentialsProvider(provider: AWSCredentialsProvider) {
        this.provider = provider
    }

    companion object {
        private val instance = AWSMobileClient()
        @JvmStatic fun getInstance() = instance
    }
}

/*
 * Builds one Dropbox request config with a fixed client identifier on the first read of
 * requestConfig. Every later read returns that same object.
 */
package com.prilaria.sign.dropbox

import com.dropbox.core.DbxRequestConfig

object DbxRequestConfigFactory {

    private var sDbxRequestConfig: DbxRequestConfig? = null

    @JvmStatic
    val requestConfig: DbxRequestConfig?
        get() {
            if (sDbxRequestConfig == null) {
                sDbxRequestConfig = DbxRequestConfig.newBuilder("dropbox/example-sign-app").build()
            }
            return sDbxRequestConfig
        }
}

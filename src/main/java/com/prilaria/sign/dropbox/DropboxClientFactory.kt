/*
 * Holds one Dropbox client for the process, created by the first init call from either an access
 * token or a credential. Later init calls keep the existing client. getClient throws
 * IllegalStateException until some init has run.
 */
package com.prilaria.sign.dropbox

import com.dropbox.core.oauth.DbxCredential
import com.dropbox.core.v2.DbxClientV2

object DropboxClientFactory {

    private var sDbxClient: DbxClientV2? = null
    fun init(accessToken: String?) {
        if (sDbxClient == null) {
            sDbxClient = DbxClientV2(DbxRequestConfigFactory.requestConfig, accessToken)
        }
    }

    fun init(credential: DbxCredential) {
        val dbxCredential = DbxCredential(
            credential.accessToken,
            -1L,
            credential.refreshToken,
            credential.appKey
        )
        if (sDbxClient == null) {
            sDbxClient = DbxClientV2(DbxRequestConfigFactory.requestConfig, dbxCredential)
        }
    }

    @JvmStatic
    fun getClient(): DbxClientV2 {
        return sDbxClient ?: throw IllegalStateException("Client not initialized.")
    }

}

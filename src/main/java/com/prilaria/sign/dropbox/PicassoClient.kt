package com.prilaria.sign.dropbox

import android.content.Context
import com.dropbox.core.v2.DbxClientV2

/**
 * Holds the Dropbox client for thumbnails. Picasso is not in the build and nothing shows Dropbox
 * thumbnails, so only the client is kept.
 */
object PicassoClient {
    var client: DbxClientV2? = null
        private set

    fun init(context: Context?, dbxClient: DbxClientV2) {
        client = dbxClient
    }
}

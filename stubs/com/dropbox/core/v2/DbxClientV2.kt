// Stand-in for the Dropbox API v2 client: its requests work on this machine's Dropbox folder.
package com.dropbox.core.v2

import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.oauth.DbxCredential
import com.dropbox.core.v2.files.DbxUserFilesRequests
import com.dropbox.core.v2.users.DbxUserUsersRequests

class DbxClientV2(requestConfig: DbxRequestConfig?, accessToken: String?) {
    constructor(requestConfig: DbxRequestConfig?, credential: DbxCredential) : this(requestConfig, credential.accessToken)

    fun files() = DbxUserFilesRequests()

    fun users() = DbxUserUsersRequests()
}

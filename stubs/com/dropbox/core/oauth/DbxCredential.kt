// Stand-in for the Dropbox SDK's DbxCredential: the token set the app copies.
package com.dropbox.core.oauth

class DbxCredential(val accessToken: String, val expiresAt: Long?, val refreshToken: String?, val appKey: String?)

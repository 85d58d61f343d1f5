// Stand-in for google-http-client-android's AndroidHttp: the stand-in Drive client needs no transport.
package com.google.api.client.extensions.android.http

class HttpTransport internal constructor()

object AndroidHttp {
    @JvmStatic fun newCompatibleTransport() = HttpTransport()
}

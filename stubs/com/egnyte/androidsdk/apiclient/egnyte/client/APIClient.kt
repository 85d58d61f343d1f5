// Stand-in for the Egnyte SDK's API client: no Egnyte server can be reached here; the account's Egnyte
// domain is this machine's Egnyte folder (see standin.Cloud), paths "/a/b" under it.
package com.egnyte.androidsdk.apiclient.egnyte.client

import com.egnyte.androidsdk.auth.egnyte.EgnyteAuthResult
import java.io.File
import standin.Cloud

class APIClient(authResult: EgnyteAuthResult, maxRequestsPerSecond: Int) {
    internal val root = Cloud.dir("egnyte")

    /** Runs [request] on the calling thread; throws what it throws. */
    fun execute(request: BaseRequest) = request.execute(root)
}

abstract class BaseRequest {
    internal abstract fun execute(root: File)
}

// Stand-in for the Egnyte SDK's API error.
package com.egnyte.androidsdk.apiclient.egnyte.exceptions

import java.io.IOException

class EgnyteException(private val apiMessage: String?) : IOException(apiMessage) {
    fun getApiExceptionMessage() = apiMessage
}

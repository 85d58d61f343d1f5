package com.prilaria.sign.Egnyte

/**
 * Called on the main thread with the result of a finished Egnyte request (null for requests that
 * answer nothing, such as downloads and uploads).
 */
fun interface SuccessCallback<T> {
    fun onSuccess(result: T?)
}

package com.prilaria.sign.Egnyte

/**
 * Shows the user why an Egnyte request failed; called on the main thread.
 */
fun interface ErrorPresenter {
    fun present(error: Exception)
}

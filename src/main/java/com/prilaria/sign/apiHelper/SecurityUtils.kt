package com.prilaria.sign.apiHelper

import java.security.SecureRandom

/**
 * Values sent with each upload so the server can refuse a replayed request: a fresh random
 * nonce and the current time in epoch seconds, both read anew on every access.
 */
object SecurityUtils {

    private val random = SecureRandom()

    val nonce: String
        get() = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    val timestamp: String
        get() = (System.currentTimeMillis() / 1000).toString()
}

package com.prilaria.sign.utils

/**
 * Result codes for a purchase attempt: failed, succeeded or cancelled.
 */
const val PURCHASED_FAILED = 0
const val PURCHASED_SUCCESS = 1
const val PURCHASED_CANCEL = 2

package com.prilaria.sign.service

/**
 * A push message: the document it concerns and the text shown to the user.
 */
class PushNotification(val documentId: String?, val msg: String?)

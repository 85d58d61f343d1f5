package com.prilaria.sign.utils

/**
 * Remote Config keys; their defaults are in res/xml/firebase_defaults.xml.
 */
object RemoteConfig {
    const val IS_APP_PRO = "ds_isAppPro"
    const val TITLE = "ds_title"
    const val DESCRIPTION = "ds_description"
    const val ALL_PRODUCTS = "ds_allProducts"
}

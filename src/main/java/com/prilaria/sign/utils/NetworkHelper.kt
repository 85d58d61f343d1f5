package com.prilaria.sign.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkHelper {
    /**
     * True when a network is connected; it does not check that the internet is reachable over it.
     */
    @Suppress("DEPRECATION")
    fun isInternetAvailable(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}

package com.torrara.archive.common.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {
    /** True when the device has a connected network. */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }
}

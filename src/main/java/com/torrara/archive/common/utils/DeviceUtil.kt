package com.torrara.archive.common.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

object DeviceUtil {
    /** False for a blank id, one made only of zeros and dashes, or "unknown"/"null". */
    fun isValidIdentity(id: String?): Boolean =
        !id.isNullOrBlank() && id.any { it != '0' && it != '-' } &&
            !id.equals("unknown", true) && !id.equals("null", true)

    /** The device's ANDROID_ID, or "" when it has none. */
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}

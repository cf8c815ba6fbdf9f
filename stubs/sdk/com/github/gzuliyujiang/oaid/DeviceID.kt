// Stand-in for Android_CN_OAID's DeviceID (com.github.gzuliyujiang.oaid): no vendor service is
// asked; the OAID is made on the device from ANDROID_ID (or a stored random id) and kept.
package com.github.gzuliyujiang.oaid

import android.content.Context
import android.provider.Settings
import java.security.MessageDigest
import java.util.UUID

object DeviceID {
    /** Hands the device's OAID to [getter] at once. */
    fun getOAID(context: Context, getter: IGetter) {
        val sp = context.getSharedPreferences("oaid_stub", Context.MODE_PRIVATE)
        val oaid = sp.getString("oaid", null) ?: run {
            val seed = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                ?: UUID.randomUUID().toString()
            UUID.nameUUIDFromBytes(MessageDigest.getInstance("SHA-256").digest("oaid:$seed".toByteArray()))
                .toString().also { sp.edit().putString("oaid", it).apply() }
        }
        getter.onOAIDGetComplete(oaid)
    }
}

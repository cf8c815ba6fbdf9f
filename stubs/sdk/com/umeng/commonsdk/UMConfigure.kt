// Stand-in for the Umeng analytics SDK's UMConfigure (com.umeng.commonsdk): no data leaves the
// device; the umid is made on the device from ANDROID_ID (or a stored random id) and kept.
package com.umeng.commonsdk

import android.content.Context
import android.provider.Settings
import java.security.MessageDigest
import java.util.UUID

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    private var initialized = false

    fun submitPolicyGrantResult(context: Context, granted: Boolean) {}

    fun init(context: Context, appkey: String, channel: String, deviceType: Int, pushSecret: String?) {
        initialized = true
    }

    /** The device's umid once [init] has run, else null (as the SDK before it is ready). */
    fun getUMIDString(context: Context): String? {
        if (!initialized) return null
        val sp = context.getSharedPreferences("umeng_stub", Context.MODE_PRIVATE)
        sp.getString("umid", null)?.let { return it }
        val seed = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?: UUID.randomUUID().toString()
        val umid = MessageDigest.getInstance("SHA-256").digest("umid:$seed".toByteArray())
            .joinToString("") { "%02x".format(it) }.take(32)
        sp.edit().putString("umid", umid).apply()
        return umid
    }
}

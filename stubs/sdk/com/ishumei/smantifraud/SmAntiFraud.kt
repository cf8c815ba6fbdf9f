// Stand-in for the Shumei anti-fraud SDK's SmAntiFraud (com.ishumei.smantifraud): nothing is sent
// to a server; the device id ("box id") is made on the device from ANDROID_ID (or a stored random
// id) and handed to the registered callback on the main thread after create().
package com.ishumei.smantifraud

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import java.security.MessageDigest
import java.util.UUID

object SmAntiFraud {
    private var callback: IServerSmidCallback? = null
    private var deviceId = ""

    class SmOption {
        var organization: String = ""
        var appId: String = ""
        var publicKey: String = ""
        var notCollect: Set<String> = emptySet()
    }

    interface IServerSmidCallback {
        fun onSuccess(boxId: String)
        fun onError(errCode: Int)
    }

    fun registerServerIdCallback(cb: IServerSmidCallback) {
        callback = cb
    }

    /** Makes (or reloads) the box id and delivers it to the registered callback. */
    fun create(context: Context, option: SmOption): Boolean {
        val sp = context.getSharedPreferences("smantifraud_stub", Context.MODE_PRIVATE)
        val id = sp.getString("box_id", null) ?: run {
            val seed = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                ?: UUID.randomUUID().toString()
            MessageDigest.getInstance("SHA-256").digest("box:${option.organization}:$seed".toByteArray())
                .joinToString("") { "%02x".format(it) }.take(40)
                .also { sp.edit().putString("box_id", it).apply() }
        }
        deviceId = id
        Handler(Looper.getMainLooper()).post { callback?.onSuccess(id) }
        return true
    }

    /** The box id, or "" before [create]. */
    fun getDeviceId(): String = deviceId
}

// Stand-in for the com.cssky ad SDK's set-up and loading: no network is asked; an ad "loads" on the
// main thread, at once when it was preloaded, else after LOAD_MILLIS.
package com.cssky.adadapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.cssky.adadapter.model.AdEcpmInfo

object CsAdSdk {
    const val TYPE_SPLASH = "splash"
    const val TYPE_REWARD = "reward"
    const val TYPE_NATIVE = "native"
    const val TYPE_INTERSTITIAL = "interstitial"
    const val LOAD_MILLIS = 500L

    internal val mainHandler = Handler(Looper.getMainLooper())
    private var appId = ""
    private val preloaded = mutableSetOf<String>()

    /** Keeps the app id and reports success on the main thread. */
    fun init(context: Context, appId: String?, onSuccess: () -> Unit) {
        this.appId = appId ?: ""
        mainHandler.post(onSuccess)
    }

    fun preload(type: String) {
        preloaded.add(type)
    }

    /** Runs [onLoaded] on the main thread once an ad of [type] is ready; a preloaded ad is used up. */
    fun load(type: String, onLoaded: () -> Unit) {
        if (preloaded.remove(type)) mainHandler.post(onLoaded) else mainHandler.postDelayed(onLoaded, LOAD_MILLIS)
    }

    internal fun adInfo(type: String) = AdEcpmInfo("stand-in", "$appId-$type", "0")
}

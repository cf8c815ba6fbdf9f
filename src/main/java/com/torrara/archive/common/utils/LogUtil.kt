package com.torrara.archive.common.utils

import android.util.Log

/**
 * Logcat output; the one-argument forms log under the app's tag.
 */
object LogUtil {
    private const val TAG = "Archive"

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun d(msg: String) = d(TAG, msg)

    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun e(msg: String) = e(TAG, msg)
}

package com.torrara.archive.common.utils

import android.os.Looper
import android.widget.Toast
import com.torrara.archive.App

/** Short toasts on the application context, always shown from the main thread. */
object ToastUtil {
    fun showMessage(msg: String?) {
        val show = Runnable { Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) show.run() else mainHandler.post(show)
    }
}

package com.torrara.archive.common.utils

import android.os.Handler
import android.os.Looper

/** Handler on the main looper, shared by the whole app (a field, so it does not clash with getMainHandler). */
@JvmField
val mainHandler = Handler(Looper.getMainLooper())

/** The same [mainHandler], in function form. */
fun getMainHandler(): Handler = mainHandler

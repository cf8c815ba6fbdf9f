package com.torrara.archive.common.utils

import android.os.Handler
import android.os.Looper

/** Handler on the main looper, shared by the whole app. */
val mainHandler = Handler(Looper.getMainLooper())

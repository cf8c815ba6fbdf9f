package com.torrara.archive.common.extensions

import android.annotation.SuppressLint
import android.content.Context

/** Height of the status bar in pixels, from the system dimension (0 if it has none). */
@SuppressLint("InternalInsetResource", "DiscouragedApi")
fun Context.getStatusBarHeight(): Int {
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}

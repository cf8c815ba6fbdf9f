package com.torrara.archive.common.utils

import android.app.Activity
import android.graphics.Color
import androidx.core.view.WindowCompat

object StatusBarUtil {
    /**
     * Draws the activity under a transparent status bar; [lightMode] makes the bar's icons dark
     * (for light backgrounds).
     */
    fun setImmersiveStatusBar(activity: Activity, lightMode: Boolean) {
        val window = activity.window
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        WindowCompat.getInsetsController(window, window.decorView)?.isAppearanceLightStatusBars = lightMode
    }
}

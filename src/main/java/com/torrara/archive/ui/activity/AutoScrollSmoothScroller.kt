/*
 * Smooth-scrolls a RecyclerView at a fixed 100 ms per inch (about 0.21 ms per pixel at 480 dpi)
 * and stops with the target item's top aligned to the list's top.
 */
package com.torrara.archive.ui.activity

import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

class AutoScrollSmoothScroller(context: ChatActivity) : LinearSmoothScroller(context) {

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        return 100f / displayMetrics.densityDpi
    }

    override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_START
    }
}

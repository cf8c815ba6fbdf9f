package com.torrara.archive.common.utils

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * Sets the typeface of every TextView in a view tree. Style 2 is bold; other styles keep each
 * text's own weight. The app ships no font files, so the system default family is used.
 */
object FontManager {
    fun applyFont(view: View, style: Int = 1) {
        when (view) {
            is TextView -> {
                val weight = if (style == 2) Typeface.BOLD else view.typeface?.style ?: Typeface.NORMAL
                view.typeface = Typeface.create(Typeface.DEFAULT, weight)
            }
            is ViewGroup -> for (i in 0 until view.childCount) applyFont(view.getChildAt(i), style)
        }
    }
}

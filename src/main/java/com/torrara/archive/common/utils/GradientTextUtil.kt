/*
 * Tints a TextView's text with a horizontal shader spanning the measured width of its current
 * text.
 */
package com.torrara.archive.common.utils

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView

object GradientTextUtil {
    /** Paints the text of [view] with a left-to-right pink gradient. */
    fun applyPinkGradient(view: TextView) {
        // Measured from the text at this call. Past this width CLAMP repeats the end colour, so
        // longer text set later is not spread over the full gradient.
        val width = view.paint.measureText(view.text.toString())
        view.paint.shader = LinearGradient(
            0f, 0f, width, 0f,
            Color.parseColor("#FF9AC8"), Color.parseColor("#FF4F9A"), Shader.TileMode.CLAMP
        )
        view.invalidate()
    }
}

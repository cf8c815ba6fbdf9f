/*
 * Animator listener that runs when an expand animation finishes: it releases the root from its
 * animated size and turns the fold button to 180 degrees to show the expanded state.
 */
package com.torrara.archive.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class FoldExpandListener(private val root: FrameLayout, private val foldBtn: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // Match-parent width and wrap-content height let the expanded root follow its content, and
        // requestLayout applies the change.
        root.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        root.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        root.requestLayout()
        foldBtn.animate().rotation(180f).setDuration(200).start()
    }
}

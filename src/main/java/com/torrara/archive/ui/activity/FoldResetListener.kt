/*
 * After a collapse animation ends, rotates the fold button back to 0 degrees over 200 ms, undoing
 * the 180-degree turn set on expand.
 */
package com.torrara.archive.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class FoldResetListener(private val foldBtn: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {

        foldBtn.animate().rotation(0f).setDuration(200).start()
    }
}

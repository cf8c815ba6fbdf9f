package com.torrara.archive.ui.dialog.chat

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives every item half of spacing on each side, spacing below and edge above.
 */
class SpacesItemDecoration(private val spacing: Int, private val edge: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(spacing / 2, edge, spacing / 2, spacing)
    }
}

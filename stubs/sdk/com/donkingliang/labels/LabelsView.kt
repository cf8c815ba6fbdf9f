// Stand-in for the LabelsView library (com.donkingliang.labels): a working label group — text
// labels laid out in wrapping rows; a tap toggles a label's selection (several may be selected).
package com.donkingliang.labels

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView

class LabelsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    fun interface OnLabelClickListener {
        fun onLabelClick(label: TextView, data: Any, position: Int)
    }

    private val gap = dp(10)
    private val selected = sortedSetOf<Int>()
    private var listener: OnLabelClickListener? = null

    /** Positions of the selected labels, in label order. */
    val selectLabels: List<Int>
        get() = selected.toList()

    /** Replaces the labels with [labels]; none is selected. */
    fun setLabels(labels: List<String>?) {
        removeAllViews()
        selected.clear()
        labels?.forEachIndexed { position, text ->
            val label = TextView(context)
            label.text = text
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            label.setPadding(dp(16), dp(8), dp(16), dp(8))
            label.setOnClickListener {
                if (!selected.remove(position)) selected.add(position)
                paint(label, position in selected)
                listener?.onLabelClick(label, text, position)
            }
            paint(label, false)
            addView(label)
        }
    }

    fun setOnLabelClickListener(listener: OnLabelClickListener?) {
        this.listener = listener
    }

    /** Selected labels are pink with white text; the others light grey with dark text. */
    private fun paint(label: TextView, isSelected: Boolean) {
        label.isSelected = isSelected
        label.setTextColor(if (isSelected) Color.WHITE else Color.parseColor("#333333"))
        label.background = GradientDrawable().apply {
            cornerRadius = dp(16).toFloat()
            setColor(Color.parseColor(if (isSelected) "#FF5A9E" else "#EEEEEE"))
        }
    }

    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    /**
     * Walks the labels in rows no wider than [maxWidth], placing them when [place]; returns the
     * width and height used.
     */
    private fun flow(maxWidth: Int, place: Boolean): IntArray {
        var x = 0
        var y = 0
        var rowHeight = 0
        var width = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += rowHeight + gap
                rowHeight = 0
            }
            if (place) {
                child.layout(paddingLeft + x, paddingTop + y,
                    paddingLeft + x + child.measuredWidth, paddingTop + y + child.measuredHeight)
            }
            width = maxOf(width, x + child.measuredWidth)
            rowHeight = maxOf(rowHeight, child.measuredHeight)
            x += child.measuredWidth + gap
        }
        return intArrayOf(width, y + rowHeight)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        val maxWidth = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val (width, height) = flow(maxWidth, false)
        setMeasuredDimension(
            resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        flow(r - l - paddingLeft - paddingRight, true)
    }
}

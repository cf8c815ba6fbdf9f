/*
 * A menu of three actions plus close; each button dismisses the dialog first, then reports its
 * choice to TipListener.
 */
package com.torrara.archive.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import com.torrara.archive.common.base.BaseDialog
import com.torrara.archive.databinding.DialogRoleMoreBinding

/**
 * The role centre's "more" menu: share, report, feedback. Each choice closes the menu.
 */
class RoleMoreDialog(context: Context) : BaseDialog<DialogRoleMoreBinding>(context) {

    private var tipListener: TipListener? = null

    override fun getViewBinding(layoutInflater: LayoutInflater) = DialogRoleMoreBinding.inflate(layoutInflater)

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun initClick() {
        // Dismissing before the callback lets the callback open another screen or dialog while
        // this one is closing.
        binding.share.setOnClickListener { dismiss(); tipListener?.share() }
        binding.report.setOnClickListener { dismiss(); tipListener?.report() }
        binding.feedback.setOnClickListener { dismiss(); tipListener?.feedback() }
        binding.close.setOnClickListener { dismiss(); tipListener?.close() }
        // Cancelling reports close as well, so close covers the button, back press and outside
        // touch.
        setOnCancelListener { tipListener?.close() }
    }

    interface TipListener {
        fun share()
        fun report()
        fun feedback()
        fun close()
    }
}

/*
 * Takes a nickname; unlike close, confirm does not dismiss, so the caller decides whether to
 * close.
 */
package com.torrara.archive.ui.dialog.chat

import android.content.Context
import android.view.LayoutInflater
import com.torrara.archive.common.base.BaseDialog
import com.torrara.archive.databinding.DialogChangeAppellationBinding

/**
 * Asks for a new nickname. The caller dismisses it in sure().
 */
class ChangeAppellationDialog(context: Context) : BaseDialog<DialogChangeAppellationBinding>(context) {

    private var tipListener: TipListener? = null

    override fun getViewBinding(layoutInflater: LayoutInflater) = DialogChangeAppellationBinding.inflate(layoutInflater)

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun initClick() {
        // The text is passed unchecked, possibly empty or null; the dialog stays open until the
        // caller dismisses it.
        binding.sure.setOnClickListener { tipListener?.sure(binding.nickname.text?.toString()) }
        binding.close.setOnClickListener {
            dismiss()
            tipListener?.close()
        }
        // Cancelling reports close just like the close button.
        setOnCancelListener { tipListener?.close() }
    }

    interface TipListener {
        fun sure(nicknameStr: String?)
        fun close()
    }
}

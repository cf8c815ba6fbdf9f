/*
 * Explains intimacy with two actions; each dismisses, then calls TipListener.
 */
package com.torrara.archive.ui.dialog.chat

import android.content.Context
import android.view.LayoutInflater
import com.torrara.archive.common.base.BaseDialog
import com.torrara.archive.databinding.DialogIntimacyExplanationBinding

/**
 * Explains intimacy and offers two ways to raise it: a reward ad or VIP.
 */
class IntimacyExplanationDialog(context: Context) : BaseDialog<DialogIntimacyExplanationBinding>(context) {

    private var tipListener: TipListener? = null

    override fun getViewBinding(layoutInflater: LayoutInflater) = DialogIntimacyExplanationBinding.inflate(layoutInflater)

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun initClick() {
        // Dismisses first, so the ad flow starts after this dialog closes.
        binding.lookAds.setOnClickListener {
            dismiss()
            tipListener?.lookAds()
        }
        binding.openVip.setOnClickListener {
            dismiss()
            tipListener?.openVIP()
        }
        // Close only dismisses; the listener hears nothing, and no cancel listener is set.
        binding.close.setOnClickListener { dismiss() }
    }

    interface TipListener {
        fun lookAds()
        fun openVIP()
    }
}

/*
 * Collects three free-text answers and hands them to TipListener.sure on confirm. Closing or
 * cancelling reports close instead.
 */
package com.torrara.archive.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import com.torrara.archive.common.base.BaseDialog
import com.torrara.archive.databinding.DialogFeedbackBinding

/**
 * Asks which roles, scenes and famous people the user wants next.
 */
class FeedbackDialog(context: Context) : BaseDialog<DialogFeedbackBinding>(context) {

    private var tipListener: TipListener? = null

    override fun getViewBinding(layoutInflater: LayoutInflater) = DialogFeedbackBinding.inflate(layoutInflater)

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun initClick() {
        binding.sure.setOnClickListener {
            // Each field's text is passed as-is; it may be empty or null and is not checked here.
            tipListener?.sure(
                binding.people.text?.toString(),
                binding.scene.text?.toString(),
                binding.halloffame.text?.toString()
            )
            dismiss()
        }
        // The close button and cancelling both report close, without any text.
        binding.close.setOnClickListener {
            tipListener?.close()
            dismiss()
        }
        // Covers cancelling by back press or outside touch, which skip the close button.
        setOnCancelListener { tipListener?.close() }
    }

    interface TipListener {
        fun sure(peopleStr: String?, sceneStr: String?, halloffameStr: String?)
        fun close()
    }
}

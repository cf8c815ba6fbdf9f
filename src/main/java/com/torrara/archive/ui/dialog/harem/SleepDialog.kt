/*
 * Shows a HaremSleepUnlockData with aiName as the title and content as the body. It passes play,
 * close and cancel to the TipListener that the caller sets.
 */
package com.torrara.archive.ui.dialog.harem

import android.content.Context
import android.view.LayoutInflater
import com.torrara.archive.common.base.BaseDialog
import com.torrara.archive.data.model.remote.harem.HaremSleepUnlockData
import com.torrara.archive.databinding.DialogSleepBinding

/**
 * Shows a role's bedtime text; play reads it aloud through the caller.
 */
class SleepDialog(context: Context, private val data: HaremSleepUnlockData) :
    BaseDialog<DialogSleepBinding>(context) {

    /**
     * With no listener set, play does nothing and close only dismisses.
     */
    private var tipListener: TipListener? = null

    override fun getViewBinding(layoutInflater: LayoutInflater) = DialogSleepBinding.inflate(layoutInflater)

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun initData() {
        binding.title.text = data.aiName
        binding.content.text = data.content
    }

    override fun initClick() {
        // Play leaves the dialog open and hands the content, which may be null, to the listener;
        // no audio is played here.
        binding.play.setOnClickListener { tipListener?.playVoice(data.content) }
        binding.close.setOnClickListener {
            dismiss()
            tipListener?.close()
        }
        // A cancel dismisses by itself, so this only reports close; the close button calls
        // dismiss, which does not fire this listener, so close is reported once either way.
        setOnCancelListener { tipListener?.close() }
    }

    interface TipListener {
        fun playVoice(content: String?)
        fun close()
    }
}

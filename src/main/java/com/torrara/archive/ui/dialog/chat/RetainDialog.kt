package com.torrara.archive.ui.dialog.chat

import android.content.Context
import android.view.LayoutInflater
import com.torrara.archive.common.base.BaseDialog
import com.torrara.archive.databinding.DialogRetainBinding

/**
 * Asks the user to stay in the chat; RetainRewardDelegate dismisses it after a reward.
 */
class RetainDialog(context: Context) : BaseDialog<DialogRetainBinding>(context) {

    override fun getViewBinding(layoutInflater: LayoutInflater) = DialogRetainBinding.inflate(layoutInflater)
}

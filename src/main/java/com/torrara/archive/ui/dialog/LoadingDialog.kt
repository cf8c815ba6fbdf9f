package com.torrara.archive.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import com.torrara.archive.common.base.BaseDialog
import com.torrara.archive.databinding.DialogLoadingBinding

/**
 * A spinner shown while something loads (e.g. a reward ad).
 */
class LoadingDialog(context: Context) : BaseDialog<DialogLoadingBinding>(context) {
    override fun getViewBinding(layoutInflater: LayoutInflater): DialogLoadingBinding =
        DialogLoadingBinding.inflate(layoutInflater)
}

/*
 * A dialog that leads to the download link in the system config. With preJump the go button first
 * changes the text to a leaving notice and takes a second tap to proceed. The proceeding tap
 * passes the link to TipListener.goUrl and closes the dialog.
 */
package com.torrara.archive.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import com.torrara.archive.common.base.BaseDialog
import com.torrara.archive.config.AppDataManager
import com.torrara.archive.databinding.DialogDrainageBinding

/**
 * Offers the download link from the system config (threeElementsDownloadUrl). With preJump the
 * first tap only asks to confirm leaving the app; the next tap opens the link.
 */
class DrainageDialog(context: Context, private val preJump: Boolean) :
    BaseDialog<DialogDrainageBinding>(context) {

    private var tipListener: TipListener? = null
    /**
     * Set by the first tap when preJump is true, so the next tap proceeds.
     */
    private var confirmed = false

    override fun getViewBinding(layoutInflater: LayoutInflater) = DialogDrainageBinding.inflate(layoutInflater)

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun initData() {
        binding.content.text = "下载推荐应用，体验更多玩法"
    }

    override fun initClick() {
        binding.go.setOnClickListener {
            // Without preJump this check is skipped and the first tap already proceeds.
            if (preJump && !confirmed) {
                confirmed = true
                binding.content.text = "即将离开本应用，打开外部链接"
                return@setOnClickListener
            }
            // If the config or its link is null, no callback fires, but the dialog still closes.
            AppDataManager.getSystemInfoData()?.threeElementsDownloadUrl?.let {
                // The config key name and index 0 are passed along with the link.
                tipListener?.goUrl(it, "threeElementsDownloadUrl", 0)
            }
            dismiss()
        }
        binding.close.setOnClickListener { dismiss() }
    }

    interface TipListener {
        fun goUrl(url: String, key: String, index: Int)
    }
}

/*
 * Shows the intimacy gain and offers one more reward ad. Both buttons dismiss before calling
 * TipListener, and the native ad slot is handed out in initData.
 */
package com.torrara.archive.ui.dialog.chat

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.torrara.archive.common.base.BaseDialog
import com.torrara.archive.databinding.DialogAginUnlockBinding

/**
 * Shows the intimacy just gained (num) and offers one more reward ad.
 */
class AgainUnlockDialog(context: Context, private val num: String) :
    BaseDialog<DialogAginUnlockBinding>(context) {

    private var tipListener: TipListener? = null

    override fun getViewBinding(layoutInflater: LayoutInflater) = DialogAginUnlockBinding.inflate(layoutInflater)

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun initData() {
        // num is shown as given, after a plus sign.
        binding.content.text = "亲密度 +$num"
        tipListener?.showNativeAdView(binding.nativeAdView)
    }

    override fun initClick() {
        binding.lookAds.setOnClickListener {
            // The dialog closes before the ad is requested, and the caller handles the ad from
            // then on.
            dismiss()
            tipListener?.lookAds()
        }
        binding.close.setOnClickListener {
            dismiss()
            tipListener?.close()
        }
        // Cancelling also reports close.
        setOnCancelListener { tipListener?.close() }
    }

    interface TipListener {
        fun lookAds()
        fun close()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }
}

/*
 * Counts reward ads until adCount is reached. The lookAds button only asks the listener to play an
 * ad, passing groupId; the caller calls lookAdsAdd after each finished ad. The adCount-th call
 * reports completeLookAds and dismisses. The listener has to be set before initData runs, or the
 * native ad slot is never handed out.
 */
package com.torrara.archive.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.torrara.archive.ad.AdIdGenerator
import com.torrara.archive.common.base.BaseDialog
import com.torrara.archive.databinding.DialogTip2Binding

/**
 * Unlocks something by adCount reward ads. Every ad of one dialog carries the same group id; the
 * adCount-th lookAdsAdd() hands that id to completeLookAds and closes the dialog.
 */
class TipDialog2(
    context: Context,
    private val title: String,
    private val content: String,
    private val adCount: Int = 1
) : BaseDialog<DialogTip2Binding>(context) {

    /**
     * Generated once per dialog instance, so every ad of this dialog shares one id.
     */
    private val groupId = AdIdGenerator.generateIdForAdGroupId()
    /**
     * Only lookAdsAdd increments it; tapping the button does not.
     */
    private var lookCount = 0
    private var tipListener: TipListener? = null

    override fun getViewBinding(layoutInflater: LayoutInflater) = DialogTip2Binding.inflate(layoutInflater)

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun initData() {
        binding.title.text = title
        binding.content.text = content
        showCount()
        tipListener?.showNativeAdView(binding.nativeAdView)
    }

    override fun initClick() {
        // Each tap sends the same groupId.
        binding.lookAds.setOnClickListener { tipListener?.lookAds(groupId) }
        binding.close.setOnClickListener {
            tipListener?.close()
            dismiss()
        }
        setOnCancelListener { tipListener?.close() }
    }

    /** Counts one watched ad. */
    fun lookAdsAdd() {
        lookCount++
        if (lookCount >= adCount) {
            tipListener?.completeLookAds(groupId)
            dismiss()
        } else {
            showCount()
        }
    }

    private fun showCount() {
        // Shows progress as watched/required, e.g. 0/1 on open.
        binding.lookAds.text = "看广告（$lookCount/$adCount）"
    }

    interface TipListener {
        fun lookAds(groupId: String)
        fun completeLookAds(groupId: String)
        fun close()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }
}

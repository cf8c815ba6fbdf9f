package com.torrara.archive.ui.activity

import com.torrara.archive.ad.AdIdGenerator
import com.torrara.archive.ad.AdShowManager
import com.torrara.archive.ad.AdTrigger
import com.torrara.archive.data.model.remote.chat.IntimacyAddData
import com.torrara.archive.ui.activity.chat.MainChatActivity
import com.torrara.archive.ui.dialog.chat.IntimacyExplanationDialog

/**
 * The single chat (extra "aiAdConfigId"), scrolled smoothly; here the explanation dialog's reward
 * ad adds intimacy through IntimacyExplanationRewardDelegate.
 */
class ChatActivity : MainChatActivity() {

    /** Set by the reward delegates before they add intimacy; the next add result is announced. */
    var isRewardUp = false

    /** The VIP dialog that counts watched ads; that dialog is not built, so it stays null. */
    var openVipDialog: AdCountDialog? = null

    /** What OpenVipRewardDelegate needs of the VIP dialog. */
    interface AdCountDialog {
        fun addCount(type: Int)
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.aiIntimacyAddResult.observe(this, ObserverAdapter<IntimacyAddData?> {
            if (isRewardUp) {
                isRewardUp = false
                showIntimacyAdd(it)
            }
        })
    }

    override fun intimacyTipListener(): IntimacyExplanationDialog.TipListener {
        val tipListener = super.intimacyTipListener()
        return object : IntimacyExplanationDialog.TipListener {
            override fun lookAds() {
                AdShowManager.showRewardAd(
                    this@ChatActivity,
                    IntimacyExplanationRewardDelegate(
                        this@ChatActivity, adsViewModel, AdTrigger.AI_INTIMACY_EXPLAIN.value,
                        AdIdGenerator.generateIdForAdGroupId(), loadingDialog, null
                    ),
                    false
                )
            }

            override fun openVIP() = tipListener.openVIP()
        }
    }

    override fun scrollToEnd() {
        if (adapter.itemCount == 0) return
        val scroller = AutoScrollSmoothScroller(this)
        scroller.targetPosition = adapter.itemCount - 1
        binding.recyclerView.layoutManager?.startSmoothScroll(scroller)
    }
}

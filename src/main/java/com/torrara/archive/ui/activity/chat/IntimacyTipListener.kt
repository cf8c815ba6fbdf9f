/*
 * Handles the two buttons of the intimacy explanation dialog in MainChatActivity. Each handler
 * first records a click behavior event through the activity's view model and then acts. One plays
 * a reward ad whose callback asks the view model for an intimacy boost. The other opens the VIP
 * screen.
 */
package com.torrara.archive.ui.activity.chat

import android.content.Intent
import com.torrara.archive.ad.AdShowManager
import com.torrara.archive.ad.AdTrigger
import com.torrara.archive.data.model.BehaviorTrigger
import com.torrara.archive.ui.activity.VipActivity
import com.torrara.archive.ui.dialog.chat.IntimacyExplanationDialog

class IntimacyTipListener(
    private val activity: MainChatActivity,
    private val adGroupId: String
) : IntimacyExplanationDialog.TipListener {
    override fun lookAds() {
        activity.viewModel.behaviorAdd(
            BehaviorTrigger.AI_CHAT_INTIMACY_LOOK_ADS_CLICK.value,
            "other",
            "userClick",
            "亲密度说明弹框",
            "聊天页亲密度说明弹框的看视频涨亲密按钮点击",
            "聊天页亲密度说明弹框的看视频涨亲密按钮点击",
            "",
            "聊天页",
            ""
        )
        // The callback ignores its Boolean, so intimacyBoostByAd is requested with the activity's
        // aiAdConfigId and this listener's adGroupId whatever outcome the delegate reports.
        AdShowManager.showRewardAd(
            activity, IntimacyLookAdsDelegate(
                adGroupId, activity.adsViewModel, AdTrigger.AI_INTIMACY_EXPLAIN.value,
                activity.loadingDialog
            ) { _ ->
                activity.viewModel.intimacyBoostByAd(
                    activity.aiAdConfigId,
                    adGroupId
                )
            },
            false
        )
    }

    override fun openVIP() {
        activity.viewModel.behaviorAdd(
            BehaviorTrigger.AI_CHAT_INTIMACY_VIP_CLICK.value,
            "other",
            "userClick",
            "亲密度说明弹框",
            "聊天页亲密度说明弹框的开通会员加速按钮点击",
            "聊天页亲密度说明弹框的开通会员加速按钮点击",
            "",
            "聊天页",
            ""
        )
        activity.startActivity(Intent(activity, VipActivity::class.java))
    }
}

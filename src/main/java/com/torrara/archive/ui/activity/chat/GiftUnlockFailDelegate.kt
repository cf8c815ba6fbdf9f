package com.torrara.archive.ui.activity.chat

import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.data.model.BehaviorTrigger
import com.torrara.archive.data.model.remote.system.GiftData
import com.torrara.archive.ui.dialog.LoadingDialog
import com.torrara.archive.viewmodel.ads.AdsViewModel

/**
 * Logged only when the ad closes without a reward; a rewarded close sends no event from here.
 */
class GiftUnlockFailDelegate(
    adGroupId: String,
    private val activity: MainChatActivity,
    private val giftData: GiftData,
    model: AdsViewModel,
    triggerValue: String,
    dialog: LoadingDialog?,
    callback: (Boolean) -> Unit,
) : RewardAdStateDelegate(model, triggerValue, adGroupId, false, 0, dialog, callback) {

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // The base close handling runs first, so the reward check sees its final state. A null
        // aiDetailsData shows up as "null" in the label, e.g. "解锁失败-null-null-<giftName>".
        if (!isRewardArrived()) {
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_GIFT_SHOW.value, "other", "other", "单人聊天页",
                BehaviorTrigger.AI_GIFT_SHOW.desc, BehaviorTrigger.AI_GIFT_SHOW.desc,
                "解锁失败-${activity.aiDetailsData?.id}-${activity.aiDetailsData?.aiName}-${giftData.giftName}", "首页", ""
            )
        }
    }

}

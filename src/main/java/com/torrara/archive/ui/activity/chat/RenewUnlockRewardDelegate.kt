/*
 * Reward-ad delegate for the renew-unlock dialog that forwards its rewardType to the base, where
 * the fixed delegates pass 0. onReward marks the ad complete when the reward is valid. After the
 * base handling, onAdClose then logs either a completion or a failure behavior event from that
 * flag.
 */
package com.torrara.archive.ui.activity.chat

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.data.model.BehaviorTrigger
import com.torrara.archive.ui.dialog.LoadingDialog
import com.torrara.archive.viewmodel.ads.AdsViewModel

/**
 * @description  续费解锁弹窗的激励广告
 */
class RenewUnlockRewardDelegate(
    adGroupId: String,
    rewardType: Int,
    private val activity: MainChatActivity,
    model: AdsViewModel,
    triggerValue: String,
    dialog: LoadingDialog?,
    callback: (Boolean) -> Unit,
) :
    RewardAdStateDelegate(
        model, triggerValue, adGroupId,
        false, rewardType, dialog, callback
    ) {

    /**
     * This class only ever sets it to true, so once a valid reward arrives, every later close on
     * the same instance logs completion.
     */
    var isComplete = false

    override fun onReward(
        adEcpmInfo: AdEcpmInfo?,
        transId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle?
    ) {
        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
        if (isRewardValid) {
            isComplete = true
        }
    }

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // A close with no valid onReward before it logs AI_RENEW_ADS_DIALOG_FAIL.
        if (isComplete) {
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value, "other", "other", "续费解锁弹窗",
                "解锁视频完成", "", "", "首页", ""
            )
        } else {
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value, "other", "other", "续费解锁弹窗",
                "解锁失败", "", "", "首页", ""
            )
        }
    }
}

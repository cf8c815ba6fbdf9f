/*
 * Reward-video delegate that adds intimacy under the activity's aiAdConfigId with the source
 * "reward_video" when a rewarded ad closes after a valid reward. Unlike the similar intimacy
 * delegates, it does not set isRewardUp on the activity. onReward sets isComplete on a valid
 * report, and onAdClose runs the base handling first and then checks the flag.
 */
package com.torrara.archive.ui.activity

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.ui.dialog.LoadingDialog
import com.torrara.archive.viewmodel.ads.AdsViewModel

/**
 * 激励视频回调
 */
class UnlockAgainRewardDelegate(
    private val activity: ChatActivity,
    model: AdsViewModel,
    behaviorScene: String,
    adScene: String,
    loadingDialog: LoadingDialog,
    callback: ((Boolean) -> Unit)?
) :
    RewardAdStateDelegate(model, behaviorScene, adScene, false, 0, loadingDialog, callback) {
    var isComplete = false

    override fun onAdClose(adInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adInfo, transId)
        if (isComplete) {
            activity.viewModel.aiIntimacyAdd(activity.aiAdConfigId, "reward_video")
        }
    }

    override fun onReward(
        adInfo: AdEcpmInfo?,
        transId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle?
    ) {
        super.onReward(adInfo, transId, isRewardValid, rewardType, extraInfo)
        if (isRewardValid) isComplete = true
    }
}

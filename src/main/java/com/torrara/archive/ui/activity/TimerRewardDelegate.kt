/*
 * Reward-video delegate that, after a rewarded ad, marks the activity's isRewardUp and adds
 * intimacy under aiAdConfigId with the source "reward_video". It passes no result callback to the
 * base class. onReward sets isComplete on a valid reward, and onAdClose acts on the flag only
 * after the base close handling.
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
class TimerRewardDelegate(
    private val activity: ChatActivity,
    model: AdsViewModel,
    behaviorScene: String,
    adScene: String,
    loadingDialog: LoadingDialog
) :
    RewardAdStateDelegate(model, behaviorScene, adScene, false, 0, loadingDialog) {
    var isComplete = false

    override fun onAdClose(adInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adInfo, transId)
        if (isComplete) {
            activity.isRewardUp = true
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

/*
 * Same reward flow as IntimacyExplanationRewardDelegate, but it is built from a single placement,
 * leaves the base class's other settings at their defaults and passes no callback. A valid
 * onReward sets isComplete. When the ad closes with the flag set, the activity is marked
 * isRewardUp and intimacy is added under aiAdConfigId with the source "reward_video".
 */
package com.torrara.archive.ui.activity

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.ui.dialog.LoadingDialog
import com.torrara.archive.viewmodel.ads.AdsViewModel

class IntimacyRewardDelegate(
    private val activity: ChatActivity,
    model: AdsViewModel, placement: String, loadingDialog: LoadingDialog
) :
    RewardAdStateDelegate(model, placement, loadingDialog = loadingDialog) {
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

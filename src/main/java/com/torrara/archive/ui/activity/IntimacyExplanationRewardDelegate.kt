/*
 * Reward-video delegate that grants intimacy only after a watched ad closes. onReward records a
 * valid reward in isComplete. onAdClose first runs the base handling, then checks the flag; if it
 * is set, it marks the activity's isRewardUp and asks the activity's view model to add intimacy
 * for aiAdConfigId with the source "reward_video".
 */
package com.torrara.archive.ui.activity

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.ui.dialog.LoadingDialog
import com.torrara.archive.viewmodel.ads.AdsViewModel

class IntimacyExplanationRewardDelegate(
    private val activity: ChatActivity,
    model: AdsViewModel,
    behaviorScene: String,
    adScene: String,
    loadingDialog: LoadingDialog,
    callback: ((Boolean) -> Unit)?
) : RewardAdStateDelegate(model, behaviorScene, adScene, false, 0, loadingDialog, callback) {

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
        // Invalid reports never reset the flag, so one valid report is enough.
        if (isRewardValid) isComplete = true

    }
}

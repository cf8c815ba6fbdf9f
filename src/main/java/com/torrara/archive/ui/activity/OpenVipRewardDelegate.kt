/*
 * Reward-video delegate that adds a count to the activity's open-VIP dialog after a rewarded ad. A
 * valid onReward sets isComplete. onAdClose runs the base handling and calls addCount on
 * openVipDialog only if the flag is set.
 */
package com.torrara.archive.ui.activity

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.ui.dialog.LoadingDialog
import com.torrara.archive.viewmodel.ads.AdsViewModel

class OpenVipRewardDelegate(
    private val activity: ChatActivity,
    private val type: Int?,
    model: AdsViewModel,
    behaviorScene: String,
    adScene: String,
    loadingDialog: LoadingDialog,
    callback: ((Boolean) -> Unit)?
) : RewardAdStateDelegate(model, behaviorScene, adScene, false, 0, loadingDialog, callback) {

    var isComplete = false

    override fun onAdClose(adInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adInfo, transId)
        // A null type counts as 0, and nothing happens if the activity holds no dialog.
        if (isComplete) activity.openVipDialog?.addCount(type ?: 0)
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

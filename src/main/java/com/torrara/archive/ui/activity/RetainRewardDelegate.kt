/*
 * Reward-video delegate that closes a retain dialog once a rewarded ad has been watched. The
 * dialog sits in a shared Ref.ObjectRef, so the delegate reads whatever dialog the holder contains
 * when the ad closes, not when the delegate was built. A valid onReward sets isComplete, and
 * onAdClose runs the base handling and dismisses the dialog only when the flag is set.
 */
package com.torrara.archive.ui.activity

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.ui.dialog.LoadingDialog
import com.torrara.archive.ui.dialog.chat.RetainDialog
import com.torrara.archive.viewmodel.ads.AdsViewModel
import kotlin.jvm.internal.Ref

/**
 * 激励视频回调
 */
class RetainRewardDelegate(
    private val retainDialog: Ref.ObjectRef<RetainDialog>,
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
            retainDialog.element.dismiss()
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

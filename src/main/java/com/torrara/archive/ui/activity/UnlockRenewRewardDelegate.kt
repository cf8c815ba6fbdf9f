/*
 * Reward-video delegate that records whether a renew-unlock ad was watched. It forwards adScene,
 * placement and changePriceType to the base class. A valid onReward sets isComplete. When the ad
 * closes, the base handling runs and then the activity's view model logs one behavior event: the
 * complete trigger if the flag is set, the fail trigger otherwise.
 */
package com.torrara.archive.ui.activity

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.data.model.BehaviorTrigger
import com.torrara.archive.ui.dialog.LoadingDialog
import com.torrara.archive.viewmodel.ads.AdsViewModel

/**
 * 激励视频回调
 */
class UnlockRenewRewardDelegate(
    private val placement:String,
    changePriceType: Int,
    private val activity: ChatActivity,
    model: AdsViewModel,
    adScene: String,
    loadingDialog: LoadingDialog,
    callback: ((Boolean) -> Unit)?
) :
    RewardAdStateDelegate(model, adScene,placement, false, changePriceType, loadingDialog, callback) {
    var isComplete = false

    override fun onAdClose(adInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adInfo, transId)
        // Every close logs exactly one of the two events, and the fixed labels are passed as they
        // stand.
        if (isComplete) {
            activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value,"other","other",
                "续费解锁弹窗","解锁视频完成","","","首页", "")
        }else{
            activity.viewModel.behaviorAdd(BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value,"other","other",
                "续费解锁弹窗","解锁失败","","","首页","")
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

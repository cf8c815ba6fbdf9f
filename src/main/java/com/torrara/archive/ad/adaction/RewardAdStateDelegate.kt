package com.torrara.archive.ad.adaction

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.ui.dialog.LoadingDialog
import com.torrara.archive.viewmodel.ads.AdsViewModel

/**
 * 激励广告状态代理：AdShowManager.showRewardAd passes the ad's events here.
 * The show is reported under adTrigger and adGroupId. handleRewardArrived runs once
 * the ad closes after a valid reward, so a screen it opens is not hidden behind the ad.
 * @param immersiveEnabled the ad fills the screen without the status bar
 * @param showSlideUpText the ad's place in a series, shown on the ad when above 0
 * @param loadingDialog shown while the ad loads
 */
open class RewardAdStateDelegate(
    private val adsViewModel: AdsViewModel,
    private val adTrigger: String,
    private val adGroupId: String = "",
    internal val immersiveEnabled: Boolean = false,
    internal val showSlideUpText: Int = 0,
    internal val loadingDialog: LoadingDialog? = null,
    private val handleRewardArrived: ((Boolean) -> Unit)? = null
) {

    private var rewardArrived = false

    open fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        loadingDialog?.dismiss()
        adsViewModel.adExposure(adTrigger, adGroupId, adEcpmInfo)
    }

    open fun onReward(adEcpmInfo: AdEcpmInfo?, transId: String?, isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
        if (isRewardValid) rewardArrived = true
    }

    open fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        loadingDialog?.dismiss()
        if (rewardArrived) handleRewardArrived?.invoke(true)
    }

    /** Whether a valid reward arrived for this ad. */
    fun isRewardArrived(): Boolean = rewardArrived
}

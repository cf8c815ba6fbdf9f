/*
 * Reward-ad delegate whose constructor forwards to RewardAdStateDelegate with false and 0 fixed.
 * Its close override first completes the base close handling and only then calls isRewardArrived.
 */
package com.torrara.archive.ui.activity.chat

import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.ui.dialog.LoadingDialog
import com.torrara.archive.viewmodel.ads.AdsViewModel

class PlayTipRewardDelegate(
    adGroupId: String,
    model: AdsViewModel,
    triggerValue: String,
    dialog: LoadingDialog?,
    callback: (Boolean) -> Unit,
) : RewardAdStateDelegate(model, triggerValue, adGroupId, false, 0, dialog, callback) {

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        isRewardArrived()
    }

}

/*
 * Reward-ad delegate that passes its arguments straight to RewardAdStateDelegate. On close it runs
 * the base close handling first, then calls isRewardArrived.
 */
package com.torrara.archive.ui.fragment.square

import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.ui.dialog.LoadingDialog
import com.torrara.archive.viewmodel.ads.AdsViewModel

class HaremAdRewardDelegate(
    triggerValue: String,
    model: AdsViewModel,
    groupId: String,
    dialog: LoadingDialog,
    function: (Boolean) -> Unit
) : RewardAdStateDelegate(model,triggerValue,groupId,false,0,dialog,function) {

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        isRewardArrived()
    }
}

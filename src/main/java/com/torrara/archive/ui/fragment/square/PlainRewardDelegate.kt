/*
 * Reward-ad delegate that adds nothing to RewardAdStateDelegate and forwards its arguments with
 * the fixed values false and 0.
 */
package com.torrara.archive.ui.fragment.square

import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.ui.dialog.LoadingDialog
import com.torrara.archive.viewmodel.ads.AdsViewModel

class PlainRewardDelegate(
    model: AdsViewModel,
    groupId: String,
    triggerValue: String,
    dialog: LoadingDialog,
    function: (Boolean) -> Unit
):RewardAdStateDelegate(model,triggerValue,groupId,false,0,dialog,function) {

}

/*
 * Reward-ad delegate that RoleTipListener.sure uses before opening a chat screen. It forwards its
 * arguments to RewardAdStateDelegate with false and 0.
 */
package com.torrara.archive.ui.fragment.square

import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.ui.dialog.LoadingDialog
import com.torrara.archive.viewmodel.ads.AdsViewModel

class SureRewardDelegate(
    groupId: String,
    model:AdsViewModel,
    triggerValue: String,
    dialog: LoadingDialog,
    function: (Boolean) -> Unit
):RewardAdStateDelegate(model,triggerValue,groupId,false,0,dialog,function){
}

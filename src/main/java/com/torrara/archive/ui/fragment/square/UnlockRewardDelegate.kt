/*
 * Reward-ad delegate that differs from the sibling reward delegates only by passing 1 instead of 0
 * as the fifth base-constructor argument.
 */
package com.torrara.archive.ui.fragment.square

import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.ui.dialog.LoadingDialog
import com.torrara.archive.viewmodel.ads.AdsViewModel

class UnlockRewardDelegate(
    triggerValue: String,
    model: AdsViewModel,
    groupId: String,
    dialog: LoadingDialog,
    function: (Boolean) -> Unit
) : RewardAdStateDelegate(model,triggerValue,groupId,false,1,dialog,function) {
}

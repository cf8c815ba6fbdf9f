/*
 * Adds no behavior: ad group, view model, trigger, dialog and callback go straight to
 * RewardAdStateDelegate, with false and 0 fixed.
 */
package com.torrara.archive.ui.activity.chat

import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.ui.dialog.LoadingDialog
import com.torrara.archive.viewmodel.ads.AdsViewModel

class ClothesLookAdsDelegate(
    adGroupId: String,
    model: AdsViewModel,
    triggerValue: String,
    dialog: LoadingDialog?,
    callback: (Boolean) -> Unit,
) : RewardAdStateDelegate(model, triggerValue, adGroupId, false, 0, dialog, callback)

package com.torrara.archive.ui.activity.chat

import com.torrara.archive.ad.adaction.RewardAdStateDelegate
import com.torrara.archive.ui.dialog.LoadingDialog
import com.torrara.archive.viewmodel.ads.AdsViewModel

/**
 * @description  亲密度的激励广告点击
 */
class IntimacyLookAdsDelegate(
    adGroupId: String,
    model: AdsViewModel,
    triggerValue: String,
    dialog: LoadingDialog?,
    callback: (Boolean) -> Unit,
) : RewardAdStateDelegate(model, triggerValue, adGroupId, false, 0, dialog, callback)

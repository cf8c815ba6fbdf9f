package com.torrara.archive.ui.activity

import com.torrara.archive.ad.adaction.NativeAdStateDelegate
import com.torrara.archive.viewmodel.ads.AdsViewModel

/**
 * 原生广告回调
 */
class UnlockAgainNativeAdDelegate(
    model: AdsViewModel,
    behaviorScene: String,
) : NativeAdStateDelegate(model, behaviorScene) {
}

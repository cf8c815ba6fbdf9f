package com.torrara.archive.ui.activity.chat

import com.torrara.archive.ad.adaction.NativeAdStateDelegate
import com.torrara.archive.viewmodel.ads.AdsViewModel

/**
 * @description 解锁弹窗的信息流广告
 */
class UnlockNativeAdDelegate(
    model: AdsViewModel,
    triggerValue: String
) : NativeAdStateDelegate(model, triggerValue)

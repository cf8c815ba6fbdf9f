/*
 * Native-ad delegate passing view model and trigger value straight through to
 * NativeAdStateDelegate.
 */
package com.torrara.archive.ui.activity.chat

import com.torrara.archive.ad.adaction.NativeAdStateDelegate
import com.torrara.archive.viewmodel.ads.AdsViewModel

class HaremNativeAdDelegate(
    model: AdsViewModel,
    triggerValue: String
) : NativeAdStateDelegate(model, triggerValue)

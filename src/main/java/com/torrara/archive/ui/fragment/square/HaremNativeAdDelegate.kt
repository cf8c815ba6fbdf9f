/*
 * Native-ad delegate that passes the view model and trigger straight to NativeAdStateDelegate.
 */
package com.torrara.archive.ui.fragment.square

import com.torrara.archive.ad.adaction.NativeAdStateDelegate
import com.torrara.archive.viewmodel.ads.AdsViewModel

class HaremNativeAdDelegate(
    model: AdsViewModel,
    triggerValue: String
):NativeAdStateDelegate(model,triggerValue)  {
}

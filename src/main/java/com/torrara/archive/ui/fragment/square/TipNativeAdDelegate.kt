/*
 * Native-ad delegate that RoleTipListener uses for the tip dialog's bottom ad slot.
 */
package com.torrara.archive.ui.fragment.square

import com.torrara.archive.ad.adaction.NativeAdStateDelegate
import com.torrara.archive.viewmodel.ads.AdsViewModel

class TipNativeAdDelegate(
    model: AdsViewModel,
    triggerValue: String
):NativeAdStateDelegate(model,triggerValue) {
}

package com.torrara.archive.ad.adaction

import com.cssky.adadapter.model.AdEcpmInfo
import com.torrara.archive.viewmodel.ads.AdsViewModel

/**
 * 原生广告状态代理：the show of a native ad is reported under adTrigger.
 */
open class NativeAdStateDelegate(
    private val adsViewModel: AdsViewModel,
    private val adTrigger: String
) {

    open fun onAdShow(adEcpmInfo: AdEcpmInfo?) {
        adsViewModel.adExposure(adTrigger, "", adEcpmInfo)
    }
}
